package gov.norvora.framework.api.impl;

import gov.norvora.framework.api.BaseAdapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

@SuppressWarnings({"WeakerAccess", "unused"})
abstract public class AdapterHelper {

    @Autowired
    private ApplicationContext applicantContext;

    protected BaseAdapter getAdapter(String adpterId, BaseAdapter.SOURCE source) {
        // Bean id must name a bean implementing BaseAdapter, otherwise the cast fails; the source
        // is set before the adapter is handed out so doStart passes its check.
        BaseAdapter adapter = (BaseAdapter) applicantContext.getBean(adpterId);
        adapter.setSource(source);
        return adapter;
    }
}
