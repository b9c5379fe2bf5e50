package gov.norvora.framework.web.support;

import gov.norvora.framework.core.dao.support.DataSourceContextHolder;
import gov.norvora.framework.core.util.FdcThreadHolder;

/**
 * Clears the framework's per-thread holders for the calling thread.
 */
public class ThreadLocalCleanUtil {

	public static void clearThreadLocals() {
		// On a pooled thread, run this when a task ends, or the next task inherits these holders.
		FdcThreadHolder.clean();
		MessageAppender.setMessageAppender(null);
		WebMap.removeMap();
		DataSourceContextHolder.resetDefaultDataSource();
	}
}
