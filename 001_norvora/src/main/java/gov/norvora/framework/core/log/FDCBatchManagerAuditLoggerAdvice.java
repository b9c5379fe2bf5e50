/*
 * Follows the same flow as the API advice but labels its lines BatchManager. For any method other
 * than toString, it logs the arguments and updates, audits and stores the thread's Logdata before
 * proceeding. It then always logs the elapsed time.
 */
package gov.norvora.framework.core.log;

import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.library.log.logobj.Logdata;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class FDCBatchManagerAuditLoggerAdvice extends AbstractAuditLoggerAdvice
		implements MethodInterceptor {

	public Object invoke(MethodInvocation methodInvocation) throws Throwable {

		// 取得要攔截的方法
		Method method = methodInvocation.getMethod();

		Object[] params = methodInvocation.getArguments();
		
		long t1 = System.currentTimeMillis();
		
		if (!"toString".equals(method.getName())) {
			
			String logMsg = getObj2String(params);
			
			// Adds a tab after each line break in the argument text so it stays indented.
			logMsg = logMsg.replaceAll("\\n", "\n\t");
			
			String message = "\t--- [Execute] BatchManager 0 " + getMethodSignature(method) + " , param[" + logMsg + "]---- ";
			
			try {

				LoggerUtil.info(this.getClass(), message);

			} catch (Exception e) {

				LoggerUtil.debug(this.getClass(), e);
			}

			// Failures here reach only the debug log and the stack trace; the call still goes
			// ahead.
			try {

				Logdata logdata = FdcThreadHolder.getLogdata();

				logdata = updateAPInfo(logdata, method, params);

				//寫入log
				LoggerUtil.audit(this.getClass(), logdata, message);

				FdcThreadHolder.setLogdata(logdata);

			} catch (Exception e) {

				LoggerUtil.debug(this.getClass(), e);
				e.printStackTrace();
			}
			
			message = null;
		}

		Object result = null;
		
		try {
			
			result = methodInvocation.proceed();
			
		} finally {
			
			// Runs on success and failure alike, so the Leave line and its duration appear even
			// when the call throws.
			long t2 = System.currentTimeMillis();
			
			String message = "--- [Leave] BatchManager " + String.valueOf(t2 - t1) + " " + getMethodSignature(method);

			LoggerUtil.info(this.getClass(), message);
		}

		return result;
	}

}
