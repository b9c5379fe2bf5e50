/*
 * Logs a WebManager Enter line with the call's arguments, and a Leave line with the elapsed
 * milliseconds after the call finishes or throws. Unlike the API advice, it logs toString calls
 * too and leaves Logdata alone.
 */
package gov.norvora.framework.core.log;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class FDCWebManagerAuditLoggerAdvice extends AbstractAuditLoggerAdvice implements MethodInterceptor {

	public Object invoke(MethodInvocation methodInvocation) throws Throwable {

		// 取得要攔截的方法
		Method method = methodInvocation.getMethod();

		Object[] params = methodInvocation.getArguments();
		
		long t1 = System.currentTimeMillis();
		
			String logMsg = getObj2String(params);
			
			logMsg=logMsg.replaceAll("\\n", "\n\t");
			
			String message = "\t--- [Enter] WebManager 0 " + getMethodSignature(method) + " , param[" + logMsg + "]---- ";
			
			try {

				LoggerUtil.info(this.getClass(), message);

			} catch (Exception e) {

				LoggerUtil.debug(this.getClass(), e);
				e.printStackTrace();
			}
			
			message = null;

		Object result = null;
		
		try {
			
			// Any exception reaches the caller once the Leave line is written.
			result = methodInvocation.proceed();

		} finally {

			long t2 = System.currentTimeMillis();
			
			String leaveMessage = "\t--- [Leave] WebManager " + String.valueOf(t2 - t1) + " " + getMethodSignature(method); 
			
			LoggerUtil.info(this.getClass(), leaveMessage);
			
		}

		return result;
	}

}
