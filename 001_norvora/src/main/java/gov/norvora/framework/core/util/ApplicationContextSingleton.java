/*
 * Holds one process-wide Spring ApplicationContext in a volatile static field. Callers either hand
 * in an existing context with init(ApplicationContext) or build one from XML file paths with
 * init(String[]). getInstance throws a RuntimeException until one of these has run. The file-based
 * init also registers a JVM shutdown hook, at most once, and the hook calls close.
 */
package gov.norvora.framework.core.util;

import gov.norvora.framework.core.log.LoggerUtil;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ApplicationContextSingleton {

	
	private volatile static  ApplicationContext applicationContext = null;

	/**
	 * Read and set only under the class lock in init(String[]), so repeated calls register one
	 * hook; init(ApplicationContext) never registers one.
	 */
	private volatile static boolean ShutdownHookFlag = false;
	
	private ApplicationContextSingleton(){ }
	

	/**
	 * add shutdown hook
	 */
	private static void shutdownHook() {
		LoggerUtil.debug(ApplicationContextSingleton.class, "##### ApplicationContextSingleton add shutdown hook #####");

		Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public void run() {
            	LoggerUtil.debug(ApplicationContextSingleton.class, "##### ApplicationContextSingleton execute shutdown hook #####");
                ApplicationContextSingleton.close();
            }

		});
	}

	public static void close() {
		LoggerUtil.debug(ApplicationContextSingleton.class, "##### ApplicationContextSingleton.close() #####");

		if (applicationContext != null) {
			synchronized (ApplicationContextSingleton.class) {
				
				// A second check under the lock lets only one thread close and destroy a context
				// that two threads both saw as non-null.
				if (applicationContext != null) {
					if (applicationContext instanceof AbstractApplicationContext) {
						((AbstractApplicationContext)applicationContext).close();
						((AbstractApplicationContext)applicationContext).destroy();
						applicationContext = null;
					}
				}
			}
		}
		// The field is cleared even when the context is not an AbstractApplicationContext, and
		// such a context is not closed here.
		applicationContext = null;
	}
	
	/**
	 * Add existed application context into ApplicationContextSingleton
	 * 
	 * @param applicationContext
	 */
	public static void init(ApplicationContext applicationContext) {
		// hashCode is called on the argument, so a null context throws NullPointerException before
		// anything is stored. A non-null context replaces any current one without closing it and
		// without taking the lock.
		LoggerUtil.debug(ApplicationContextSingleton.class, "##### ApplicationContextSingleton.init((" + applicationContext.hashCode() + ")applicationContext) #####");
		ApplicationContextSingleton.applicationContext = applicationContext;
	}
	
	/**
	 * initial method - double check locking
	 * 
	 * @param files
	 */
	public static void init(String[] files) {
		
		LoggerUtil.debug(ApplicationContextSingleton.class, "##### ApplicationContextSingleton.init(String[] files) #####");
		
		// Once a context exists, this call neither builds a context nor registers a hook.
		if (applicationContext == null) {
			synchronized (ApplicationContextSingleton.class) {

				if(!ShutdownHookFlag){
					shutdownHook();
					ShutdownHookFlag = true;
				}
				
				// A thread that finds the context built while it waited keeps that one.
				if (applicationContext == null) {
					// If loading the files throws, the field stays null but the hook flag is
					// already set, so a retry does not add a second hook.
					applicationContext = new FileSystemXmlApplicationContext(files);

				}
			}
		}
	}

	/**
	 * get application context instance
	 * 
	 * @return
	 */
	public static ApplicationContext getInstance() {
		LoggerUtil.debug(ApplicationContextSingleton.class, "##### ApplicationContextSingleton.getInstance ...; (" + (applicationContext == null ? "null" : String.valueOf(applicationContext.hashCode())) + ")applicationContext #####");
		
		// A RuntimeException here means neither init has run, or close has cleared the context.
		if (applicationContext == null) {
			throw new RuntimeException("applicationContext not init!!");
		}
		return applicationContext;
	}
	
}
