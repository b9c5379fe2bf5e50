/*
 * Fetches an adapter bean by id from the injected Spring context and sets the caller's source on
 * it before returning, so doStart can run.
 */
package gov.norvora.framework.api.impl;

import gov.norvora.framework.api.BaseAdapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

@SuppressWarnings({"WeakerAccess", "unused"})
abstract public class AdapterHelper {

    @Autowired
    private ApplicationContext applicationContext;

    protected BaseAdapter getAdapter(String adapterId, BaseAdapter.SOURCE source) {
        BaseAdapter adapter = (BaseAdapter) applicationContext.getBean(adapterId);
        adapter.setSource(source);
        return adapter;
    }
}
