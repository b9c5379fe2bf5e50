/*
 * At servlet initialisation, reads the Spring application context stored as a servlet-context
 * attribute and hands it to ApplicationContextSingleton, so code outside Spring beans can reach
 * it. Failures are printed and logged, not rethrown, so the servlet still starts.
 */
package gov.norvora.framework.web.support;

import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.core.util.ApplicationContextSingleton;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.springframework.context.ApplicationContext;

/**
 * 从web容器中取得spring的ApplicationContext并初始化ApplicationContextSingleton
 */
public class ApplicationContextLoaderServlet extends HttpServlet {
	private static final long serialVersionUID = -5963792058273068570L;

	/**
	 * spring 默认保存AP的在webcontainer的attribute 对应attribute_key
	 */
	public static final String AP_KEY = "org.springframework.web.servlet.FrameworkServlet.CONTEXT.SpringWebApplicationContext";

	public void init(ServletConfig config) {
		LoggerUtil.info(this.getClass(), " ### ApplicationContextLoaderServlet start init ... ### ");
		try {
			ServletContext ctx = config.getServletContext();
			ApplicationContext context = (ApplicationContext) ctx
					.getAttribute(AP_KEY);
			// The attribute holds a context only after the Spring servlet has initialised; if it
			// is absent, context is null, this hashCode call throws, and the catch skips init.
			LoggerUtil.info(this.getClass(), " ### get (" + Integer.toString(context.hashCode()) + ")applicationContext ... ### ");
			ApplicationContextSingleton.init(context);
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtil.error(this.getClass(),
					" ### init ApplicationContextLoaderServlet fail! ### ", e);
		}
	}
}
