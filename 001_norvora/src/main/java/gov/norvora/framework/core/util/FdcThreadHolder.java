package gov.norvora.framework.core.util;

import gov.norvora.framework.core.common.UserProfile;
import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.library.log.logobj.Logdata;

import org.springframework.util.Assert;

/**
 *<pre>
 * ThreadLocal works as holder to store the userdata
 *</pre>
 *
 */
public class FdcThreadHolder {
	
	/**
	 * store the UserProfile during each thread
	 */
    private static final ThreadLocal<UserProfile> userDataHolder = new ThreadLocal<UserProfile>();
    
    /**
     * Each holder is per thread; pooled threads keep values between requests unless clean() is
     * called.
     */
    private static final ThreadLocal<String> programCdHolder = new ThreadLocal<String>();
    
    private static final ThreadLocal<Logdata> ltsLogdataHolder = new ThreadLocal<Logdata>();
    
	/**
	 * Clears all three holders; run it when a request ends so the next task on a pooled thread
	 * doesn't see stale user, program or log data.
	 */
	public static void clean(){
		userDataHolder.remove();
		programCdHolder.remove();
		ltsLogdataHolder.remove();
	}
	
    /**
     * <pre>
     * set userProfile to ThreadLocal userDataHolder
     * </pre>
     * 
     * @param userProfile userProfile value will be set
     * @exception IllegalArgumentException if userProfile is null
     */
    public static void setUserProfile(UserProfile userProfile) {
    	LoggerUtil.debug(FdcThreadHolder.class, " ### FdcThreadHolder : set User Profile with [" + userProfile + "]. ### ");
        // The debug line above is written before the null check fails.
        Assert.notNull(userProfile, "Target userData cannot be null.");
        userDataHolder.set(userProfile);
    }
    
    /**
     * <pre>
     * get UserProfile value in ThreadLocal
     * </pre>
     * 
     * @return user profile value
     */
    public static UserProfile getUserProfile() {
        // Null if no profile was set on this thread.
        return userDataHolder.get();
    }
    
    
    /**
     * remove user profile
     */
    public static void removeUserProfile(){
    	LoggerUtil.debug(FdcThreadHolder.class, " ### FdcThreadHolder : remove User Profile. ### ");
        userDataHolder.remove();
    }
    
    
    /**
     * <pre>
     * set {@link Logdata} 
     * </pre>
     * 
     * @param logdata logdata value will be set
     * @exception IllegalArgumentException if logdata is null
     */
    public static void setLogdata(Logdata logdata) {
        LoggerUtil.debug(FdcThreadHolder.class, " ### FdcThreadHolder : set Logdata with [" + logdata + "]. ### ");
        // Null is rejected; use removeLogdata to clear.
        Assert.notNull(logdata, "Target Logdata cannot be null.");
        ltsLogdataHolder.set(logdata);
    }
    
    /**
     * <pre>
     * get Logdata value in ThreadLocal
     * </pre>
     * 
     * @return logdata value
     */
    public static Logdata getLogdata() {
        // Null until setLogdata is called on this thread.
        return ltsLogdataHolder.get();
    }
    
    
    /**
     * remove logdata
     */
    public static void removeLogdata(){
    	LoggerUtil.debug(FdcThreadHolder.class, " ### FdcThreadHolder : remove Logdata. ### ");
        ltsLogdataHolder.remove();
    }
        
    /** 
     * <pre>
     * set programCd to ThreadLocal programCdHolder
     * </pre>
     * 
     * @param programCd programCd value will be set
     * @exception IllegalArgumentException if programCd is null
     */
    public static void setProgramCd(String programCd) {
    	LoggerUtil.debug(FdcThreadHolder.class, " ### FdcThreadHolder : set programCd with [" + programCd + "]. ### ");
        // Null is rejected; use removeProgramCd to clear.
        Assert.notNull(programCd, "Target programCd cannot be null.");
        programCdHolder.set(programCd);
    }
    
    /**
     * <pre>
     * get programCd value in ThreadLocal
     * </pre>
     * 
     * @return programCd value
     */
    public static String getProgramCd() {
        return programCdHolder.get();
    }

    /**
     * remove programCd
     */
    public static void removeProgramCd(){
    	LoggerUtil.debug(FdcThreadHolder.class, " ### FdcThreadHolder : remove programCd. ### ");
        programCdHolder.remove();
    }
    
}
