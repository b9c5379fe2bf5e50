/*
 * Static wrappers over LTSLog that look up the logger for the given class on every call. Audit,
 * debug, info and trace write only when that level is enabled; error, fatal and warn always pass
 * through. The audit overloads that take a datalog with no throwable, or a message with a
 * throwable, first run the message through skipMsgChecking, which can cut very long parameter
 * dumps short. The plain audit overload and the four-argument one pass the message through
 * unchanged. Each check-then-log pair fetches the logger twice, since nothing here caches it.
 */
package gov.norvora.framework.core.log;

import gov.norvora.library.log.LTSLog;

import org.apache.log4j.Priority;

@SuppressWarnings("unchecked")
public class LoggerUtil {
	
	public static boolean dbeugMode = true;

	private static LTSLog getLogger(final Class<? extends Object> clazz){
		
		return LTSLog.getLogger(clazz);
	
	}
	
	
	/**
	 * The threshold is in characters, counted between the start of "param[[" and the first "]]" in
	 * the message.
	 */
	private static final int  truncateLen = 1000; 

	public static void audit(final Class<? extends Object> clazz, final Object datalog, final Object message, final Throwable t) {
		if (LoggerUtil.getLogger(clazz).isAuditEnabled()) {
				LoggerUtil.getLogger(clazz).audit(datalog , message, t);
		}
	}

	public static void audit(final Class<? extends Object> clazz, final Object datalog, Object message) {
		if (LoggerUtil.getLogger(clazz).isAuditEnabled()) {
			
			if(message != null){
				message = skipMsgChecking(message);
			}
			
			LoggerUtil.getLogger(clazz).audit(datalog, message);
		}
	}

	/**
	 * The message is cast to String. A non-String message throws ClassCastException, which is
	 * swallowed, and the message is returned as given. The search runs on a lower-cased copy, so a
	 * cut message is also lower case.
	 */
	private static Object skipMsgChecking(Object message) {
		try{
			
			String tmpStr = (String)message;
			if (tmpStr != null) {
				tmpStr = tmpStr.toLowerCase();
				
				int spos = tmpStr.indexOf("param[[");
				// epos is the first "]]" anywhere in the text, so the check below also requires
				// that it comes after "param[[".
				int epos = tmpStr.indexOf("]]");
				
				// Example: "sig , param[[" followed by 1200 characters and then "]]" passes this
				// check, because the gap exceeds 1000. The message then becomes "sig ", the
				// lower-cased text before the first comma. When the text has no comma, the
				// returned message is unchanged.
				if (spos > -1 && epos>-1 && epos>spos && (epos-spos) > truncateLen) {

					if (tmpStr.indexOf(",") >-1 ) {
						tmpStr =  tmpStr.substring(0,tmpStr.indexOf(","));
						message = tmpStr;
						System.out.println("in AuditMsg with Logobj , (af)message="+message);
					} else {
						tmpStr = tmpStr.substring(0,spos);
					}
				}
			} 
			
		}catch(Exception e){
			
		}
		return message;
	}

	public static void audit(final Class<? extends Object> clazz, Object message, final Throwable t) {
		if (LoggerUtil.getLogger(clazz).isAuditEnabled()) {
			

			if(message != null){
				message = skipMsgChecking(message);
			}
			
			LoggerUtil.getLogger(clazz).audit(message, t);
		}
	}

	public static void audit(final Class<? extends Object> clazz, final Object message) {
		if (LoggerUtil.getLogger(clazz).isAuditEnabled()) {
			LoggerUtil.getLogger(clazz).audit(message);
		}
	}

	public static void debug(final Class<? extends Object> clazz, final Object message, final Throwable t) {
		if (LoggerUtil.getLogger(clazz).isDebugEnabled()) {
			LoggerUtil.getLogger(clazz).debug(message, t);
		}
	}

	public static void debug(final Class<? extends Object> clazz, final Object message) {
		if (LoggerUtil.getLogger(clazz).isDebugEnabled()) {
			LoggerUtil.getLogger(clazz).debug(message);
		}
	}

	/**
	 * Unlike debug, info, trace and audit, these error, fatal and warn methods skip the enabled
	 * check and leave filtering to the logger.
	 */
	public static void error(final Class<? extends Object> clazz, final Object message, final Throwable t) {
		LoggerUtil.getLogger(clazz).error(message, t);
	}

	public static void error(final Class<? extends Object> clazz, final Object message) {
		LoggerUtil.getLogger(clazz).error(message);
	}

	public static void fatal(final Class<? extends Object> clazz, final Object message, final Throwable t) {
		LoggerUtil.getLogger(clazz).fatal(message, t);
	}

	public static void fatal(final Class<? extends Object> clazz, final Object message) {
		LoggerUtil.getLogger(clazz).fatal(message);
	}

	public static void info(final Class<? extends Object> clazz, final Object message, final Throwable t) {
		if (LoggerUtil.getLogger(clazz).isInfoEnabled()) {
			LoggerUtil.getLogger(clazz).info(message, t);
		}
	}

	public static void info(final Class<? extends Object> clazz, final Object message) {
		if (LoggerUtil.getLogger(clazz).isInfoEnabled()) {
			LoggerUtil.getLogger(clazz).info(message);
		}
	}

	public static boolean isAuditEnabled(final Class<? extends Object> clazz) {
		return LoggerUtil.getLogger(clazz).isAuditEnabled();
	}

	public static boolean isDebugEnabled(final Class<? extends Object> clazz) {
		return LoggerUtil.getLogger(clazz).isDebugEnabled();
	}

	public static boolean isEnabledFor(final Class<? extends Object> clazz, final Priority level) {
		return LoggerUtil.getLogger(clazz).isEnabledFor(level);
	}

	public static boolean isInfoEnabled(final Class<? extends Object> clazz) {
		return LoggerUtil.getLogger(clazz).isInfoEnabled();
	}

	public static boolean isTraceEnabled(final Class<? extends Object> clazz) {
		return LoggerUtil.getLogger(clazz).isTraceEnabled();
	}

	public static void trace(final Class<? extends Object> clazz, final Object message, final Throwable t) {
		if (LoggerUtil.getLogger(clazz).isTraceEnabled()) {
			LoggerUtil.getLogger(clazz).trace(message, t);
		}
	}

	public static void trace(final Class<? extends Object> clazz, final Object message) {
		if (LoggerUtil.getLogger(clazz).isTraceEnabled()) {
			LoggerUtil.getLogger(clazz).trace(message);
		}
	}

	public static void warn(final Class<? extends Object> clazz, final Object message, final Throwable t) {
		LoggerUtil.getLogger(clazz).warn(message, t);
	}

	public static void warn(final Class<? extends Object> clazz, final Object message) {
		LoggerUtil.getLogger(clazz).warn(message);
	}
}
