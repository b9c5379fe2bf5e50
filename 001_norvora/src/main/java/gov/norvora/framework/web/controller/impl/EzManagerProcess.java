package gov.norvora.framework.web.controller.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * <p>
 * Title : ezManager process(非平台system proc)<br>
 * Description : <br>
 * </p>
 *
 */

public interface EzManagerProcess {
	/**
	 * 執行程式
	 * @param request
	 * @param req
	 * @param res
	 * @param session
	 * @return 執行object
	 */
	public Object execute(RequestBean request, HttpServletRequest req,HttpServletResponse res, HttpSession session);
}
