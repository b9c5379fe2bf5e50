package gov.norvora.library.env;

import gov.norvora.framework.core.util.FdcThreadHolder;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

/**
 * 
 * <p>
 * Title: ApEnv
 * </p>
 * <p>
 * Description: application environment
 * </p>
 */
public class ApEnv {
	public static enum ExecuteType {
		WEB, BATCH,
	}

	public final static String KEY_WEB_REALPATH_ROOT = "web.realPath.root";

	private static volatile Configuration config;
	private static volatile Map<String, String> envReplace = new Hashtable<String, String>();
	private static volatile String executeType;
	private static volatile String apContextPath;

	public static void addEnvReplaceItem(String key, String value) {
		if (key == null)
			return;
		if (value == null)
			return;
		envReplace.put(key, value);
	}

	/**
	 * Sets the execute type and registers it as replace item "_executeType"
	 * ("web" or "batch").
	 */
	public static void init(ExecuteType type) {
		if (type == ExecuteType.WEB) {
			executeType = "web";
		} else if (type == ExecuteType.BATCH) {
			executeType = "batch";
		}
		envReplace.put("_executeType", executeType);
	}

	/**
	 * Fills positional placeholders {0}, {1}, ... with params by index; null entries are skipped
	 * and leave their placeholder as is.
	 */
	public static String get(String key, String[] params) {
		String rtn = get(key);
		if (rtn == null || params == null || params.length <= 0)
			return rtn;
		for (int p = 0; p < params.length; p++) {
			if (params[p] != null) {
				// The value goes in literally; a '$' or '\' in it is kept as it is.
				rtn = rtn.replace("{" + p + "}", params[p]);
			}
		}
		return rtn;
	}

	public static String get(String key) {
		if (key == null)
			return null;
		// Requires loadEnv to have run first, since config is read without a null check.
		if (config.getString(key) == null) {
			return null;
		}
		// Replacement runs only when at least one replace item exists; init always adds
		// "_executeType", so after init every lookup is substituted.
		if (envReplace.size() > 0) {
			String rtn = config.getString(key);
			/* replace {0} with the current user's root org id */
			if (FdcThreadHolder.getUserProfile() != null && FdcThreadHolder.getUserProfile().getRootorgid() != null) {
				rtn = rtn.replace("{0}", getCurrentUserRootOrgId());
			}
			// Each named item replaces {name} with its value taken literally; the order across
			// items follows the Hashtable and is not fixed.
			for (Map.Entry<String, String> e : envReplace.entrySet()) {
				rtn = rtn.replace("{" + e.getKey() + "}", e.getValue());
			}
			return rtn;
		} else {
			return config.getString(key);
		}
	}

	private static String getCurrentUserRootOrgId() {
		try {
			if (FdcThreadHolder.getUserProfile() == null || FdcThreadHolder.getUserProfile().getRootorgid() == null)
				return null;

			return FdcThreadHolder.getUserProfile().getRootorgid().toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String[] getStringArray(String key) {
		if (key == null)
			return null;
		return config.getStringArray(key);
	}

	public static void put(String key, String val) {
		if (key == null)
			return;
		if (val == null)
			return;
		// An existing key is overwritten rather than gaining a second value.
		if (config.getString(key) != null) {
			config.setProperty(key, val);
		} else {
			config.addProperty(key, val);
		}
	}

	public static Iterator<String> getKeys() {
		return config.getKeys();
	}

	public static void cleanAll() {
		config.clear();
	}

	public static void loadEnv(APEnvLoader loader) {
		config = loader.load();
	}

	public static String getApContextPath() {
		return apContextPath;
	}

	public static void setApContextPath(String apContextPath) {
		ApEnv.apContextPath = apContextPath;
	}

	public static String getExecuteType() {
		return executeType;
	}

	/**
	 * After this, get and addEnvReplaceItem fail until the fields are set again.
	 */
	public static void close() throws Throwable {
		config = null;
		apContextPath = null;
		envReplace = null;
		executeType = null;
	}
}
