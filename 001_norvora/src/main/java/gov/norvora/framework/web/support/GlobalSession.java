/*
 * Process-wide singleton that keeps logged-in users' profiles in a static map keyed by each
 * profile's UUID. userLogin stores an entry or replaces one with the same UUID, and getUserData
 * returns the matching profile or null. No method here removes entries.
 */
package gov.norvora.framework.web.support;

import gov.norvora.framework.core.common.UserProfile;
import gov.norvora.framework.core.log.LoggerUtil;

import java.util.Hashtable;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * 全局用户信息,集中管理登录的用户信息
 */
public class GlobalSession {

	private static GlobalSession manager = new GlobalSession();
	private static Map<String, UserProfile> userStore = new Hashtable<String, UserProfile>();

	private GlobalSession() {

	}

	public static GlobalSession getInstance() {
		return manager;
	}

	/**
	 * 根据用户SessionID查找用户数据
	 * 
	 * @param uuid
	 *            用户SessionID
	 */
	public UserProfile getUserData(String uuid) {
		LoggerUtil.debug(this.getClass(), " ### GlobalSession : get User Data with ["+uuid+"]. ### ");
		UserProfile profile = null;
		// Both methods lock on the class object in addition to the Hashtable's own locking, so
		// reads and writes are serialised; a null uuid makes Hashtable.get throw.
		synchronized(GlobalSession.class) {
			profile = userStore.get(uuid);
		}
		return profile;
	}

	/**
	 * 将UserProfile以其UUID为key加入全局session
	 * 
	 * @param userData
	 *            用户session数据
	 */
	public void userLogin(UserProfile userData) {
		LoggerUtil.debug(this.getClass(), " ### GlobalSession : user Login with ["+userData+"]. ### ");
		Assert.notNull(userData, "user data cannot be null.");
		synchronized (GlobalSession.class) {
			userStore.put(userData.getUuid(), userData);
		}
	}
}
