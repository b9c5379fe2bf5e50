/*
 * Web-layer manager interface; declares nothing beyond what BaseManager provides.
 */
package gov.norvora.framework.web.manager;

import gov.norvora.framework.core.manager.BaseManager;

public interface BaseWebManager extends BaseManager{
	
}
