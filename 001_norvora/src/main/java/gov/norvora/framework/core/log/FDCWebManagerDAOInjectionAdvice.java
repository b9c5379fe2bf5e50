/*
 * Wraps an intercepted method call with logging. Before the call it logs the method signature and
 * its arguments at info level, then updates this thread's Logdata with the inherited updateAPInfo
 * and writes an audit record. Only after these steps does the real call run. A failure in either
 * logging step is caught, so it never stops the call; the leave line with the elapsed time is
 * written even when the call throws.
 */
package gov.norvora.framework.core.log;

import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.library.log.logobj.Logdata;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class FDCWebManagerDAOInjectionAdvice extends AbstractAuditLoggerAdvice implements MethodInterceptor{

	public Object invoke(MethodInvocation methodInvocation) throws Throwable {


		Method method = methodInvocation.getMethod();
		Object [] params = methodInvocation.getArguments();
		// The start time is taken before the arguments are formatted, so the elapsed time also
		// counts formatting and the entry logging.
		long t1 = System.currentTimeMillis();
		
        String logMsg = getObj2String(params);
        // The pattern "\\n" matches a newline, so continuation lines get indented, e.g. "a\nb"
        // becomes "a\n\tb".
        logMsg = logMsg.replaceAll("\\n", "\n\t");
        
		String message = "\t--- [Execute] WebManager "+
				 	 "0 "+ getMethodSignature(method)
					 + " , param[" + logMsg  + "]---- ";
		
		try {
			LoggerUtil.info(this.getClass(), message);
            
		}catch(Exception e){
			LoggerUtil.debug(this.getClass(), e);
			e.printStackTrace();
		}
		
		
		/*
		 * Add ltsLogdata into threadLocal 
		 */
		
		try{
		
			Logdata logdata = FdcThreadHolder.getLogdata();
			logdata = this.updateAPInfo(logdata, method, params);
			LoggerUtil.audit(this.getClass(), logdata, message);
			// setLogdata asserts non-null, so a null result from updateAPInfo throws
			// IllegalArgumentException, which the catch below absorbs.
			FdcThreadHolder.setLogdata(logdata);
            
		} catch(Exception e){
			LoggerUtil.debug(this.getClass(), e);
			e.printStackTrace();
		}
		message = null;
		
		Object result = null;
		try{

			/*
			 * Method execute
			 */

			result = methodInvocation.proceed();
			return result;

		}finally{

			/*
			 * After method execute, log the elapsed time
			 */

		    long t2 = System.currentTimeMillis();
		    // The leave message is written in finally after either a return or a throw; any
		    // exception from proceed still propagates.
		    String leaveMessage = "--- [Leave] WebManager "+ 
		    				  (t2-t1)+" "+getMethodSignature(method);

			LoggerUtil.info(this.getClass(), leaveMessage);
		}
		
	}
}
