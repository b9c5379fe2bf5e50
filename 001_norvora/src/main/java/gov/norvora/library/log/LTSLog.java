/*
 * Wraps one log4j Logger. Every call passes FQCN so that log4j reports the caller's location
 * rather than this class. The standard levels go straight to log4j, which checks the level itself.
 * audit first checks that the audit level is on, then builds one tab-separated line from the
 * message and any set fields of a Logdata.
 */
package gov.norvora.library.log;

import gov.norvora.library.log.logobj.Accessdata;
import gov.norvora.library.log.logobj.Apdata;
import gov.norvora.library.log.logobj.Logdata;
import gov.norvora.library.log.logobj.ObjectFactory;
import gov.norvora.library.log.logobj.Processdata;
import gov.norvora.library.log.logobj.Userdata;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * A log4j logger with an audit level. Audit lies between INFO and WARN, so a log4j configuration
 * turns it on and off like any level (in a configuration file: AUDIT#gov.norvora.library.log.LTSLog$AuditLevel).
 * An audit line carries the message and the user, program and SQL of the Logdata it is given.
 */
public class LTSLog {

	/**
	 * log4j skips frames of this class name when it finds the calling class and line.
	 */
	private static final String FQCN = LTSLog.class.getName();

	/**
	 * The audit level.
	 */
	public static class AuditLevel extends Level {

		private static final long serialVersionUID = 1L;

		/**
		 * Sits above INFO's 20000 and below WARN's 30000. A logger set to INFO writes audit lines;
		 * one set to WARN drops them.
		 */
		public static final int AUDIT_INT = 25000;

		/**
		 * The one shared instance that the logger checks against.
		 */
		public static final Level AUDIT = new AuditLevel(AUDIT_INT, "AUDIT", 6);

		protected AuditLevel(int level, String levelStr, int syslogEquivalent) {
			super(level, levelStr, syslogEquivalent);
		}

		/** Called by log4j's configurators for "AUDIT#" + this class. */
		public static Level toLevel(String name, Level defaultLevel) {
			// The name is matched ignoring case; any other name falls back to log4j's own parsing,
			// so "DEBUG" still works.
			return "AUDIT".equalsIgnoreCase(name) ? AUDIT : Level.toLevel(name, defaultLevel);
		}
	}

	public static final Level AUDIT = AuditLevel.AUDIT;

	private final Logger logger;

	/**
	 * Uses the category named after this class.
	 */
	public LTSLog() {
		this(Logger.getLogger(LTSLog.class));
	}

	private LTSLog(Logger logger) {
		this.logger = logger;
	}

	public static LTSLog getLogger() {
		return new LTSLog();
	}

	/**
	 * Uses the category of the given class, so its log4j settings apply.
	 */
	public static LTSLog getLogger(Class<?> clazz) {
		return new LTSLog(Logger.getLogger(clazz));
	}

	/**
	 * A new audit record whose user, program and process parts are ready to be filled.
	 */
	public Logdata getLogdata() {
		// Accessdata is left unset, so format writes no SQL part until the caller adds one.
		ObjectFactory factory = new ObjectFactory();
		Logdata logdata = factory.createLogdata();
		logdata.setUserdata(new Userdata());
		logdata.setApdata(factory.createApdata());
		logdata.setProcessdata(factory.createProcessdata());
		return logdata;
	}

	public boolean isAuditEnabled() {
		// Also true when the logger's level is INFO or lower.
		return logger.isEnabledFor(AUDIT);
	}

	public void audit(Object logdata, Object message) {
		audit(logdata, message, null);
	}

	public void audit(Object logdata, Object message, Throwable t) {
		// The check comes first, so no line is built when auditing is off.
		if (isAuditEnabled()) {
			logger.log(FQCN, AUDIT, format(logdata, message), t);
		}
	}

	public void audit(Object message, Throwable t) {
		audit(null, message, t);
	}

	public void audit(Object message) {
		audit(null, message, null);
	}

	/**
	 * The message, then the Logdata's user, program, class, method and SQL where they are set.
	 */
	private String format(Object logdata, Object message) {
		// A null message prints as "null". For example, message "login" with only USERID u1 set
		// gives "login\tUSERID=[u1]".
		StringBuilder sb = new StringBuilder(String.valueOf(message));
		if (logdata instanceof Logdata) {
			Logdata data = (Logdata) logdata;
			Userdata user = data.getUserdata();
			Apdata ap = data.getApdata();
			Processdata process = data.getProcessdata();
			Accessdata access = data.getAccessdata();
			if (user != null) {
				append(sb, "USERID", user.getUserid());
				append(sb, "ORGID", user.getOrgid());
			}
			if (ap != null) {
				append(sb, "SYSID", ap.getSysid());
				append(sb, "APTYPE", ap.getAptype());
				append(sb, "CLASS", ap.getClassname());
				append(sb, "METHOD", ap.getMethodname());
			}
			if (process != null) {
				append(sb, "BATCHJOBID", process.getBatchjobid());
			}
			// Both Accessdata and its table part must be set before SQL is written.
			if (access != null && access.getTabledata() != null) {
				append(sb, "SQL", access.getTabledata().getSql());
				append(sb, "ACCESSTYPE", access.getTabledata().getAccesstype());
			}
		} else if (logdata != null) {
			// Anything other than a Logdata is written through its toString under LOGDATA.
			append(sb, "LOGDATA", logdata);
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, Object value) {
		// Null values are skipped, so the line holds only the fields that are set.
		if (value != null) {
			sb.append('\t').append(name).append("=[").append(value).append(']');
		}
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	/**
	 * Accepts AUDIT as well as the standard levels.
	 */
	public boolean isEnabledFor(Priority level) {
		return logger.isEnabledFor(level);
	}

	public void trace(Object message) {
		// log4j drops the line if TRACE is off for this logger.
		logger.log(FQCN, Level.TRACE, message, null);
	}

	public void trace(Object message, Throwable t) {
		logger.log(FQCN, Level.TRACE, message, t);
	}

	public void debug(Object message) {
		logger.log(FQCN, Level.DEBUG, message, null);
	}

	public void debug(Object message, Throwable t) {
		logger.log(FQCN, Level.DEBUG, message, t);
	}

	public void info(Object message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	public void info(Object message, Throwable t) {
		logger.log(FQCN, Level.INFO, message, t);
	}

	public void warn(Object message) {
		logger.log(FQCN, Level.WARN, message, null);
	}

	public void warn(Object message, Throwable t) {
		logger.log(FQCN, Level.WARN, message, t);
	}

	public void error(Object message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	public void error(Object message, Throwable t) {
		logger.log(FQCN, Level.ERROR, message, t);
	}

	public void fatal(Object message) {
		logger.log(FQCN, Level.FATAL, message, null);
	}

	public void fatal(Object message, Throwable t) {
		logger.log(FQCN, Level.FATAL, message, t);
	}
}
