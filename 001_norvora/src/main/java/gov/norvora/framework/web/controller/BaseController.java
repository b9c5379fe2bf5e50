package gov.norvora.framework.web.controller;

/**
 * 
 * <p>
 * Title : 基底SevletProcess介面<br>
 * Description : BaseTemplateServlet使用,實做本介面並提供提供等同平台系統代號及功能代號 <br>
 * </p>
 *
 */

public interface BaseController {
	/**
	 * 回系統代號
	 * @return 系統代號
	 */
	public String getSystemCd();
	/**
	 * 回功能代號
	 * @return 功能代號
	 */
	public String getProgramCd();
}
