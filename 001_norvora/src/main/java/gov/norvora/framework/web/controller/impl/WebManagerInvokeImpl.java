/*
 * Calls a public method on the target that takes a single Map, passing the request bean's map, and
 * stores the result as JSON response data; both setters must run before invoke.
 */
package gov.norvora.framework.web.controller.impl;

import gov.norvora.framework.web.controller.WebInvoke;

import java.lang.reflect.Method;
import java.util.Map;

public class WebManagerInvokeImpl implements WebInvoke {
    private Object object;
    private String targetMethodName;


    public WebManagerInvokeImpl() {
    }

    @Override public void setTargetObject(Object object) {
        this.object = object;
    }

    @Override public void setTargetMathodName(String cmd) {
        this.targetMethodName = cmd;
    }

    @Override
    public Object invoke(Object[] args) throws Throwable {
        // Throws NoSuchMethodException when no public method with that name has exactly one Map
        // parameter.
        Method m= object.getClass().getMethod(this.targetMethodName,Map.class);
        Object rtn=m.invoke(object, ((RequestBean)args[0]).getRequestMap());
        ResponseBean responseBean=(ResponseBean)args[1];
        responseBean.setData(rtn);
        responseBean.setReturnType(ResponseBean.ReturnType.JSON);
        return rtn;
    }
}
