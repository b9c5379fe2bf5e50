package gov.norvora.framework.web.manager.impl;

import gov.norvora.framework.core.common.UserProfile;
import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.framework.web.manager.BaseWebManager;
import gov.norvora.framework.web.support.MessageAppender;

import java.io.IOException;
import java.util.Locale;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.core.io.Resource;

/**
 * Base for web managers: every helper delegates to the injected Spring context or to per-thread
 * data, so subclasses need no container lookups of their own.
 */
public abstract class AbstractWebManager implements BaseWebManager{
	private ApplicationContext appliantContext;


	/**
	 * @return the appliantContext
	 */
	public ApplicationContext getAppliantContext() {
		return appliantContext;
	}

	/**
	 * @param appliantContext the appliantContext to set
	 */
	@Autowired
	public void setAppliantContext(ApplicationContext appliantContext) {
		// Injected by Spring; every getBean, getMessage and getResource helper below throws
		// NullPointerException if this was never set.
		this.appliantContext = appliantContext;
	}
	
	/**
	 * get the bean from context
	 * @param <T>
	 * @param requiredType
	 * @return
	 * @throws BeansException
	 */
	protected <T> T getBean(Class<T> requiredType) throws BeansException{
		return appliantContext.getBean(requiredType);
	}
	
	/**
	 * get the bean from context
	 * @param <T>
	 * @param name
	 * @param requiredType
	 * @return
	 * @throws BeansException
	 */
	protected <T> T getBean(String name, Class<T> requiredType) throws BeansException{
		return appliantContext.getBean(name,requiredType);
	}
	
	/**
	 * get the bean from context
	 * @param name
	 * @param args
	 * @return
	 * @throws BeansException
	 */
	protected Object getBean(String name, Object... args) throws BeansException{
		// The args override any constructor or factory arguments, so they only take effect for
		// prototype beans.
		return appliantContext.getBean(name, args);
	}
	
	/**
	 * get the bean from context
	 * @param name
	 * @return
	 * @throws BeansException
	 */
	protected Object getBean(String name) throws BeansException{
		return appliantContext.getBean(name);
	}
	
	/**
	 * get the message from context try to resolver
	 * @param resolvable
	 * @param locale
	 * @return
	 * @throws NoSuchMessageException
	 */
	protected String getMessage(MessageSourceResolvable resolvable, Locale locale) throws NoSuchMessageException{
		return appliantContext.getMessage(resolvable, locale);
	}
	
	/**
	 * get the message from context
	 * @param code
	 * @param args
	 * @param locale
	 * @return
	 * @throws NoSuchMessageException
	 */
	protected String getMessage(String code, Object[] args, Locale locale) throws NoSuchMessageException{
		return appliantContext.getMessage(code, args, locale);
	}
	
	/**
	 * get the message from context
	 * @param code
	 * @param args
	 * @param defaultMessage
	 * @param locale
	 * @return
	 */
	protected String getMessage(String code, Object[] args, String defaultMessage, Locale locale){
		// Returns defaultMessage instead of throwing when the code is not found.
		return appliantContext.getMessage(code, args, defaultMessage, locale);
	}
	
	/**
	 * get the resource from context from location| class path is "classpath:"
	 * @param location
	 * @return
	 */
	protected Resource getResource(String location){
		// The location may carry a prefix such as "classpath:"; without one, resolution depends on
		// the context type.
		return appliantContext.getResource(location);
	}
	
	/**
	 * get the resource from context
	 * @param locationPattern
	 * @return
	 * @throws IOException
	 */
	protected Resource[] getResources(String locationPattern) throws IOException{
		return appliantContext.getResources(locationPattern);
	}
	
	/**
	 * get user profile from thread data
	 * @return
	 */
	protected UserProfile getUserProfile(){
		// Reads whatever the current thread holds, so the result may be null outside a request the
		// framework has populated.
		return FdcThreadHolder.getUserProfile();
	}
	
	/**
	 * get program cd from thread data
	 * @return
	 */
	protected String getProgramCd(){
		return FdcThreadHolder.getProgramCd();
	}
	
	/**
	 * Each concrete manager must name its own system code.
	 */
	public abstract String getSystemCd();

	
	protected MessageAppender getMsgAppender() {
		// Per-thread appender; null unless MessageAppender.setMessageAppender was called on this
		// thread.
		return MessageAppender.getMessageAppender();
	}
}
