/*
 * Audits data-access calls. It takes the SQL from the first argument, and bind parameters or
 * paging values from the others according to the argument count. It records these in the thread's
 * Logdata with an access type guessed from SQL keywords and writes an audit entry. It then runs
 * the call and logs ExecuteOK with the elapsed time, or ExecuteFail. Calls to toString and
 * setDataSource skip the audit part and are only timed.
 */
package gov.norvora.framework.core.log;

import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.library.log.logobj.Accessdata;
import gov.norvora.library.log.logobj.Logdata;
import gov.norvora.library.log.logobj.ObjectFactory;
import gov.norvora.library.log.logobj.Processdata;
import gov.norvora.library.log.logobj.Tabledata;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class FDCDataAccessAuditLoggerAdvice extends AbstractAuditLoggerAdvice
		implements MethodInterceptor {

	/**
	 * params[0] is taken to be the SQL; a call with no arguments has none.
	 */
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {

		Method method = methodInvocation.getMethod();

		Object[] params = methodInvocation.getArguments();

		int pagesize = 0, pagenum = 0;
		String sql = params.length > 0 ? getObj2String(params[0]) : null;

		String param = "", other = "";
		long t1 = System.currentTimeMillis();

		String logMsg = "\n";

		String logMessage = null;

		Logdata logdata = null;

		if (!"toString".equals(method.getName()) && !"setDataSource".equals(method.getName()) ) {

			// Argument layouts: 2 means (sql, params), 3 means (sql, pageSize, pageNum) and 4
			// means (sql, params, pageSize, pageNum); any other count records only the SQL. The
			// pageSize/pageNum text is added only for methods named query.
			switch (params.length) {
			case 2:
				param = getObj2String(params[1]);
				break;
			case 3:
				if ("query".equals(method.getName()))
					other = "pageSize:[" + params[1] + "], pageNum:["
							+ params[2] + "]";
				// Only String page values are parsed: "20" gives 20, while an Integer 20 throws
				// ClassCastException and "abc" throws NumberFormatException, both of which leave
				// 0.
				try {
					pagesize = Integer.parseInt((String) params[1]);
				} catch (Exception e) {
					// ignore
				}
				try {
					pagenum = Integer.parseInt((String) params[2]);
				} catch (Exception e) {
					// ignore
				}
				break;
			case 4:
				param = getObj2String(params[1]);
				if ("query".equals(method.getName()))
					other = "pageSize:[" + params[2] + "], pageNum:["
							+ params[3] + "]";
				try {
					pagesize = Integer.parseInt((String) params[2]);
				} catch (Exception e) {
					// ignore
				}
				try {
					pagenum = Integer.parseInt((String) params[3]);
				} catch (Exception e) {
					// ignore
				}
				break;

			}
			logMsg += "\tsql : [ " + sql + " ] \n";
			logMsg += "\tparam : [ " + param + " ] \n";
			logMsg += "\tother : [ " + other + " ] \n";
			logMsg = logMsg.replaceAll("\\n", "\n\t");
			logMessage = getMethodSignature(method) + " , param[" + logMsg
					+ "]---- ";

			String message = "";

			try {

				ObjectFactory factory = new ObjectFactory();

				logdata = FdcThreadHolder.getLogdata();

				if (logdata == null) {
					logdata = factory.createLogdata();
				}
				logdata = updateAPInfo(logdata, method, params);

				Accessdata accessdata = logdata.getAccessdata();
				if (accessdata == null) {
					accessdata = factory.createAccessdata();
				}

				Tabledata tabledata = accessdata.getTabledata();
				if (tabledata == null) {
					tabledata = factory.createTabledata();
				}

				if (sql != null) {
					tabledata.setSql(sql);

					// Each keyword needs a trailing space to match. The checks are not exclusive
					// and the last match wins: INSERT INTO t SELECT ... contains both select and
					// insert, so the type ends as A with the ADD_DATA message. When nothing
					// matches, the type keeps whatever the reused tabledata held and the message
					// stays empty.
					if (sql.toLowerCase().indexOf("select ") > -1) {
						tabledata.setAccesstype("I");
						message = "QUERY_DATA" + '\t' + "查詢資料" + '\t'
								+ "PROCESS_PARAMS=[" + param + "]" + '\t';
					}
					if (sql.toLowerCase().indexOf("insert ") > -1) {
						tabledata.setAccesstype("A");
						message = "ADD_DATA" + '\t' + "新增資料" + '\t'
								+ "PROCESS_PARAMS=[" + param + "]" + '\t';
					}
					if (sql.toLowerCase().indexOf("update ") > -1) {
						tabledata.setAccesstype("U");
						message = "MODIFY_DATA" + '\t' + "修改資料" + '\t'
								+ "PROCESS_PARAMS=[" + param + "]" + '\t';
					}
					if (sql.toLowerCase().indexOf("delete ") > -1) {
						tabledata.setAccesstype("D");
						message = "DELETE_DATA" + '\t' + "刪除資料" + '\t'
								+ "PROCESS_PARAMS=[" + param + "]" + '\t';
					}

				} else {
					tabledata.setSql(null);
					tabledata.setAccesstype(null);
					tabledata.setParam(null);
				}
				// An empty argument array renders as [], so it is not recorded; in the 3-argument
				// layout param stays empty and is recorded as an empty string.
				if (param != null && param.compareToIgnoreCase("[]") != 0) {
					tabledata.setParam(param);
				}
				Processdata processdata = logdata.getProcessdata();
				if (processdata == null) {
					processdata = factory.createProcessdata();
				}

				// updateAPInfo has just cleared both page fields, so they stay null unless both
				// values parsed to positive numbers.
				if (pagesize > 0 && pagenum > 0) {
					processdata.setPageid(pagenum);
					processdata.setPagesize(pagesize);
				}

				accessdata.setTabledata(tabledata);
				logdata.setAccessdata(accessdata);
				logdata.setProcessdata(processdata);
				LoggerUtil.audit(this.getClass(), logdata, message);
				FdcThreadHolder.setLogdata(logdata);
				factory = null;
			} catch (Exception e) {

				LoggerUtil.debug(this.getClass(), e);
				e.printStackTrace();
			}
			message = null;
		}

		Object result = null;
		boolean executeOk = false;
		// Only Exception is caught; an Error skips the ExecuteFail line, and because executeOk
		// stays false, nothing is logged for it.
		try {
			result = methodInvocation.proceed();
			executeOk = true;

		} catch (Exception e) {
			String message = "\t--- [ExecuteFail] DataAccess " + getMethodSignature(method) ;
			LoggerUtil.info(this.getClass(), message);
			// The failure is logged and rethrown unchanged. The finally block below writes the
			// ExecuteOK line only when the call succeeded.
			throw e;
		}finally {
			long t2 = System.currentTimeMillis();
			if(logMessage == null){
				logMessage = getMethodSignature(method);
			}
			
			String apid = "-";
			
			// apid stays - when no Logdata was obtained, as with toString and setDataSource calls.
			if( logdata != null && logdata.getApdata() != null ){
				apid = logdata.getApdata().getApid();
			}
			
			logMessage = "\t--- [ExecuteOK] DataAccess " + String.valueOf(t2 - t1) + " <b>("+apid+")</b> " + logMessage;
			
			if (executeOk) {
				LoggerUtil.info(this.getClass(), logMessage);
			}
			
		}

		return result;
	}

}
