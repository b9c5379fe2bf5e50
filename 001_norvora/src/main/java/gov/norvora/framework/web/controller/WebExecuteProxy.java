package gov.norvora.framework.web.controller;

import gov.norvora.framework.web.controller.impl.RequestBean;
import gov.norvora.framework.web.controller.impl.ResponseBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationContext;

/**
 * 
 * <p>
 * Title : WebExecuteProxy<br>
 * Description :<span style="color:red">平台會自動產生此物件(bean),不需要額外配置</span><br>
 * WebExecuteProxy將會被平台建立.<br>
 * 本物件可以全面性控制執行元件(Controller)與回應物件(ResponseBean)行為
 * </p>
 *
 */
public interface WebExecuteProxy {
	/**
	 * 執行程式元件,包含request元件、response元件、session及主執行元件,前兩者皆為系統kernel物件
	 * @param request
	 * @param response
	 * @param session
	 * @param executeObject 主執行元件
	 */
	public abstract void execute(HttpServletRequest request,
			HttpServletResponse response, HttpSession session, Object executeObject);
	/**
	 * 將response物件轉成json字串
	 * @return
	 */
	public abstract String export2Json();
	/**
	 * 回傳執行物件執行後的回傳物件,在controller可以透過getExecuteResltObject()
	 * @return
	 */
	public abstract Object getExecuteResultObject();
	/**
	 * 回傳response物件
	 * @return 回傳response物件
	 */
	public abstract ResponseBean getResponseBean();
	/**
	 * 回傳request物件
	 * @return
	 */
	public abstract RequestBean getRequestBean();
	/**
	 * 設定applicationContext到WebExecuteProxy.
	 * @param applicationContext
	 */
	public abstract void setApplicationContext(ApplicationContext applicationContext);
}
