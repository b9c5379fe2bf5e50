/*
 * Wraps API calls. Unless the method is toString, it logs an Execute line with the arguments, then
 * updates the thread's audit Logdata, writes it and stores it back. Every call, toString included,
 * ends with a Leave line that gives the elapsed milliseconds.
 */
package gov.norvora.framework.core.log;

import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.library.log.logobj.Logdata;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class FDCApiAuditLoggerAdvice extends AbstractAuditLoggerAdvice implements
		MethodInterceptor {

	public Object invoke(MethodInvocation methodInvocation) throws Throwable {

		// 取得要攔截的方法
		Method method = methodInvocation.getMethod();

		Object[] params = methodInvocation.getArguments();
		
		long t1 = System.currentTimeMillis();

		if (!"toString".equals(method.getName())) {

			String logMsg = getObj2String(params);
			
			// Adds a tab after each line break so multi-line argument text stays indented under
			// the message.
			logMsg=logMsg.replaceAll("\\n", "\n\t");

			String message = "\t--- [Execute] Api 0 " + getMethodSignature(method) + " , param[" + logMsg + "]---- ";
			
			try {

				LoggerUtil.info(this.getClass(), message);

			} catch (Exception e) {

				LoggerUtil.debug(this.getClass(), e);
				e.printStackTrace();
			}

			// Audit errors are caught and printed so they never stop the intercepted call.
			try {

				Logdata logdata = FdcThreadHolder.getLogdata();

				logdata = updateAPInfo(logdata, method, params);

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
			// Exceptions from the call pass through unchanged after the finally block logs the
			// Leave line.
			result = methodInvocation.proceed();
		} finally {
			long t2 = System.currentTimeMillis();
			
			String message = "--- [Leave] Api " +  String.valueOf(t2-t1) + " " + getMethodSignature(method);

			LoggerUtil.info(this.getClass(), message);
		}

		return result;
	}

}
