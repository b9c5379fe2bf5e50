/*
 * On servlet context shutdown, releases resources in a fixed order: it clears thread locals
 * through ThreadLocalCleanUtil, deregisters JDBC drivers, releases the commons-logging factory,
 * closes the Spring context singleton, then closes the Phrase, MessageManager and ApEnv singletons
 * and requests two garbage collections. Startup does nothing.
 */
package gov.norvora.framework.web.support;

import gov.norvora.framework.core.util.ApplicationContextSingleton;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.message.MessageManager;
import gov.norvora.library.phrase.Phrase;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

/**
 * 应用关闭时清理ThreadLocal、JDBC驱动、日志及Spring等资源。
 */
public class ApplicationCleanListener implements ServletContextListener {
    private static Logger _log = Logger.getLogger(ApplicationCleanListener.class);

    public ApplicationCleanListener() {
    }

    public void contextInitialized(ServletContextEvent event) {
    }

    public void contextDestroyed(ServletContextEvent event) {
        _log.info("--- Start clean Context... --- ");

        _log.info("clean ThreadLocal ... ");
        ThreadLocalCleanUtil.clearThreadLocals();

		try {
			System.out.println("clean jdbc Driver......");
			Enumeration e = DriverManager.getDrivers();
			while (e.hasMoreElements()) {
				Driver driver = (Driver) e.nextElement();
				// Only drivers loaded by this class's own loader are deregistered, so drivers from
				// the container or from other applications stay registered.
				if (driver.getClass().getClassLoader() == this.getClass().getClassLoader()) {
					DriverManager.deregisterDriver(driver);
				}
			}
			System.out.println("release log4j ......");
			LogFactory.getFactory().release();
			
			System.out.println("release spring ......");
			ApplicationContextSingleton.close();
			
			System.out.println("destory Phrase["+Phrase.getInstance().hashCode()+"] ......");
			Phrase.getInstance().close();
			
			MessageManager.getInstance().close();
			ApEnv.close();
			
			System.out.println("free memory : " + Runtime.getRuntime().freeMemory());
			
			System.out.println("advise GC ......");
			Runtime.getRuntime().gc();
			Thread.sleep(1000);
			Runtime.getRuntime().gc();
			
			System.out.println("free memory : " + Runtime.getRuntime().freeMemory());
		} catch (Throwable e) {
			// A failure at any step inside the try skips the remaining steps and is only logged at
			// info level, so shutdown still reaches the final message.
			_log.info("Exception cleaning up java.sql.DriverManager's driver: " + e.getMessage());
		}		
		
        System.out.println ("...... finish cleanup ......");
    }
}
