/*
 * Loads the shared application context once, when the class is first loaded, from the batch config
 * pattern, then builds batch managers as named beans given the program code and arguments.
 */
package gov.norvora.framework.batch.impl;

import gov.norvora.framework.batch.BaseBatchManager;
import gov.norvora.framework.batch.BaseJob;
import gov.norvora.framework.core.util.ApplicationContextSingleton;

public abstract class AbstractJob implements BaseJob {

	private final static String[] configFiles = { "classpath:/lts/*/batch/conf/batch*.xml" };

	static {
		try {
			ApplicationContextSingleton.init(configFiles);
		} catch (Throwable t) {
			t.printStackTrace();
			// A failed context load stops the whole JVM, so no job can run without its
			// configuration.
			System.exit(-1);
		}
	}

	public static BaseBatchManager getBatchManager(String batchName, String progCd, String[] args) {
		return (BaseBatchManager) ApplicationContextSingleton.getInstance().getBean(batchName, new Object[] { progCd, args });
	}

}
