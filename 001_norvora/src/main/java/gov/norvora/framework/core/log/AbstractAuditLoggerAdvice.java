/*
 * Shared helpers for the audit interceptors. They fill the application part of a thread's Logdata
 * record with the called method's class, package and full signature, and they turn call arguments
 * and methods into short strings for log lines.
 */
package gov.norvora.framework.core.log;

import gov.norvora.library.log.logobj.Apdata;
import gov.norvora.library.log.logobj.Logdata;
import gov.norvora.library.log.logobj.ObjectFactory;
import gov.norvora.library.log.logobj.Processdata;

import java.lang.reflect.Method;
import java.util.Arrays;

public class AbstractAuditLoggerAdvice {

	/**
	 * Creates logdata and apdata when they are absent, so a null argument is allowed; the caller
	 * must store the returned record back.
	 */
	protected Logdata updateAPInfo(Logdata logdata, Method method, Object[] params) {
		ObjectFactory factory = new ObjectFactory();

		if (logdata == null) {
			logdata = factory.createLogdata();
		}

		Apdata apdata = logdata.getApdata();
		if (apdata == null) {
			apdata = factory.createApdata();
			apdata.setSysid("FRAMEWORK");
			apdata.setAptype("API");
		}

		StringBuilder sb = new StringBuilder();

		Class<?> mclass = null;
		if (method.getClass().getName() != null
				&& method.getClass().getName().indexOf("java.lang.reflect.Method") > -1) {
			mclass = method.getReturnType();
			// For return types whose names contain "java", such as java.* classes, the declaring
			// class is used instead.
			if (mclass != null && mclass.getName().indexOf("java") > -1) {
				/* 取 class name */
				mclass = method.getDeclaringClass();
			}
		} else
			mclass = method.getClass();

		// A void method's return type is named void, which does not contain java, so it reaches
		// this check and falls back to the declaring class.
		if (mclass != null && mclass.getName().compareToIgnoreCase("void") == 0)
			mclass = null;

		if (mclass == null)
			mclass = method.getDeclaringClass();

		if (mclass == null)
			mclass = method.getClass();

		if (mclass != null) {
			// The package name is written only when apdata already holds one and the class lies
			// outside gov.norvora.framework; framework classes never overwrite either field.
			if (mclass.getPackage() != null && apdata.getPackagename() != null && mclass.getPackage() != null
					&& mclass.getPackage().getName() != null
					&& mclass.getPackage().getName().indexOf("gov.norvora.framework") == -1) {
				/* 取 package name */
				apdata.setPackagename(mclass.getPackage().getName());
			}
			if (mclass.getName() != null && mclass.getPackage() != null && mclass.getPackage().getName() != null
					&& mclass.getPackage().getName().indexOf("gov.norvora.framework") == -1) {
				/* 取 class name */
				apdata.setClassname(mclass.getName());
			}
		}

		// Example: find(int, java.util.Map) declared in com.x.Foo gives
		// com.x.Foo.find(int,java.util.Map).
		if (method.getDeclaringClass() != null)
			sb.append(method.getDeclaringClass().getName());
		else
			sb.append(method.getClass().getName());
		sb.append(".");
		sb.append(method.getName());

		sb.append("(");
		Class<?> paramtypes[] = method.getParameterTypes();
		for (int j = 0; j < paramtypes.length; j++) {
			sb.append(paramtypes[j].getName());
			if (j < (paramtypes.length - 1))
				sb.append(',');
		}
		sb.append(')');
		apdata.setMethodname(sb.toString());
		logdata.setApdata(apdata);

		Processdata processdata = logdata.getProcessdata();
		if (processdata == null) {
			processdata = factory.createProcessdata();
		}

		// Paging fields are cleared on every call; the data-access advice sets them again
		// afterwards when it knows the page.
		processdata.setPageid(null);
		processdata.setPagesize(null);
		logdata.setProcessdata(processdata);

		return logdata;
	}

	protected String getObj2String(Object obj) {
		if (obj instanceof Object[]) {
			return getObj2String((Object[]) obj);
		}
		if (obj != null)
			return obj.toString().replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "")
					.replaceAll("\t", " ");

		else
			return "";
	}
	
	/**
	 * Renders through Arrays.asList, so {"a", 1} gives [a, 1] and an empty array gives []; unlike
	 * the single-object form, line breaks inside elements are kept.
	 */
	protected String getObj2String(Object[] objs) {
		return Arrays.asList(objs).toString();
	}

	/**
	 * Class.toString adds a class or interface prefix and no parameters are listed, as in
	 * interface com.x.Dao.find().
	 */
	protected String getMethodSignature(Method method) {

		return method.getDeclaringClass().toString() + "." + method.getName() + "()";
	}
	
}
