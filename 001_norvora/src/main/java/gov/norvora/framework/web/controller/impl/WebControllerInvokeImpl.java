/*
 * Calls a named public method on a target object by reflection, with parameters (RequestBean,
 * ResponseBean, HttpServletResponse). Both setters must run before invoke.
 */
package gov.norvora.framework.web.controller.impl;

import gov.norvora.framework.web.controller.WebInvoke;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <p>
 * Title : web method invoke實作類別,詳參Reflect.<br>
 * Description : <br>
 * </p>
 *
 */

public class WebControllerInvokeImpl implements WebInvoke {
	private Object object;
	private String targetMethodName;
	public void setTargetObject(Object object) {
		this.object = object;
	}
	public void setTargetMathodName(String cmd){
		targetMethodName = cmd;
	}
	public Object invoke(Object[] args) throws Throwable {
		Method m = object.getClass().getMethod(
				targetMethodName,
				new Class[]{RequestBean.class,ResponseBean.class,HttpServletResponse.class});
		// Only args[0] to args[2] are passed. An exception thrown by the target arrives wrapped in
		// InvocationTargetException.
		return m.invoke(object, new Object[]{args[0],args[1],args[2]});
	}
}
