/*
 * Base for manager classes. Spring supplies the ApplicationContext through the autowired setter.
 * getUserProfile reads whatever UserProfile was set on the calling thread through FdcThreadHolder,
 * and returns null when none was set.
 */
package gov.norvora.framework.core.manager.impl;

import gov.norvora.framework.core.common.UserProfile;
import gov.norvora.framework.core.manager.BaseManager;
import gov.norvora.framework.core.util.FdcThreadHolder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public abstract class AbstractManager implements BaseManager {

    protected ApplicationContext appliantContext;
    public ApplicationContext getAppliantContext() {
        return appliantContext;
    }

    @Autowired
    public void setAppliantContext(ApplicationContext context) {
        this.appliantContext = context;
    }
    
    public UserProfile getUserProfile() {
        return FdcThreadHolder.getUserProfile();
       }
}
