/*
 * Manager contract for batch work, run through executeJob returning an int.
 */
package gov.norvora.framework.batch;

import gov.norvora.framework.core.manager.BaseManager;

@SuppressWarnings("unused")
public interface BaseBatchManager extends BaseManager {
    int executeJob();
}
