/*
 * Checks three parts of the framework. LoggerUtil.audit must write a Logdata as one line at the
 * AUDIT level. FDCDataAccessAuditLoggerAdvice must record an intercepted call's SQL on the
 * thread's Logdata. AbstractAdapter.doStart must turn a missing source or a thrown exception into
 * error codes. Before each test a WriterAppender is added to the root logger to capture output;
 * after each test it is removed and the thread-held Logdata is cleaned, so no state carries over.
 */
package gov.norvora.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.norvora.framework.api.BaseAdapter;
import gov.norvora.framework.api.impl.AbstractAdapter;
import gov.norvora.framework.core.log.FDCDataAccessAuditLoggerAdvice;
import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.log.LTSLog;
import gov.norvora.library.log.logobj.Logdata;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;

class AuditAndAdapterTest {

	private final StringWriter out = new StringWriter();
	private WriterAppender appender;

	@BeforeEach
	void captureLog() {
		// The pattern %p %m%n writes the level name, a space and then the message, so assertions
		// can match AUDIT at the start of a line.
		appender = new WriterAppender(new PatternLayout("%p %m%n"), out);
		Logger.getRootLogger().addAppender(appender);
		Logger.getRootLogger().setLevel(LTSLog.AUDIT);
	}

	@AfterEach
	void release() {
		Logger.getRootLogger().removeAppender(appender);
		FdcThreadHolder.clean();
	}

	@Test
	void auditLineCarriesTheLogdata() {
		Logdata logdata = new LTSLog().getLogdata();
		logdata.getUserdata().setUserid("U001");
		logdata.getApdata().setClassname("lts.xyz.Job");
		LoggerUtil.audit(getClass(), logdata, "QUERY_DATA");
		// The expected line is the event name followed by tab-separated KEY=[value] fields holding
		// the user id and class name set above.
		assertTrue(out.toString().contains("AUDIT QUERY_DATA\tUSERID=[U001]\tCLASS=[lts.xyz.Job]"), out.toString());

		// At WARN the audit call writes nothing, which shows that AUDIT ranks below WARN.
		Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
		LoggerUtil.audit(getClass(), logdata, "HIDDEN");
		assertFalse(out.toString().contains("HIDDEN"));
	}

	@Test
	void dataAccessAdviceRecordsTheSqlOnTheThreadsLogdata() {
		// The proxy wraps String::length, so the argument passed to it is the text the advice
		// records as SQL.
		ProxyFactory factory = new ProxyFactory((Function<String, Integer>) String::length);
		factory.addAdvice(new FDCDataAccessAuditLoggerAdvice());
		@SuppressWarnings("unchecked")
		Function<String, Integer> proxy = (Function<String, Integer>) factory.getProxy();

		// The call still returns the target's result, 23 characters. Meanwhile the advice
		// classifies the statement starting with delete as access type D and logs DELETE_DATA.
		assertEquals(23, proxy.apply("delete from XYZT001 t1 "));
		assertTrue(out.toString().contains("DELETE_DATA"), out.toString());
		assertTrue(out.toString().contains("SQL=[delete from XYZT001 t1 ]\tACCESSTYPE=[D]"), out.toString());
		assertEquals("D", FdcThreadHolder.getLogdata().getAccessdata().getTabledata().getAccesstype());
		// toString goes through to the target, whose generated lambda class name contains Lambda.
		assertTrue(proxy.toString().contains("Lambda"), proxy.toString());
	}

	/**
	 * Builds an adapter whose start runs the given Callable, so each case chooses what start
	 * returns or throws.
	 */
	private static AbstractAdapter adapter(Callable<Boolean> start) {
		return new AbstractAdapter() {
			@Override
			public boolean start() throws Exception {
				return start.call();
			}

			@Override
			public Object getReturnObject() {
				return null;
			}
		};
	}

	@Test
	void adapterStartsOnlyWithASourceAndTurnsFailuresIntoCodes() {
		// setSource is never called, so doStart refuses to run and reports LTSS801.
		AbstractAdapter noSource = adapter(() -> true);
		assertFalse(noSource.doStart());
		assertEquals(Arrays.asList("LTSS801"), noSource.getErrorList());

		AbstractAdapter ok = adapter(() -> true);
		ok.setSource(BaseAdapter.SOURCE.WEB);
		assertTrue(ok.doStart());

		// An LTSDefineException is reported under its own message type, XYZE001. Any other
		// exception becomes LTSS800, and the throwable is kept.
		AbstractAdapter defined = adapter(() -> {
			throw new LTSDefineException("XYZ", "XYZE001", "bad", null);
		});
		defined.setSource(BaseAdapter.SOURCE.BATCH);
		assertFalse(defined.doStart());
		assertEquals(Arrays.asList("XYZE001"), defined.getErrorList());

		AbstractAdapter other = adapter(() -> {
			throw new IllegalStateException("boom");
		});
		other.setSource(BaseAdapter.SOURCE.WEB);
		assertFalse(other.doStart());
		assertEquals(Arrays.asList("LTSS800"), other.getErrorList());
		assertEquals("boom", other.getThrowable().getMessage());
	}
}
