/*
 * Contract for a runnable unit of work tagged WEB or BATCH, reporting success, error codes, a
 * result and a caught throwable.
 */
package gov.norvora.framework.api;

import java.util.List;

public interface BaseAdapter {

    public enum SOURCE {
        WEB,
        BATCH
    }

    public SOURCE getSource();

    public void setSource(SOURCE source);


    boolean doStart();

    List<String> getErrorList();

    Object getReturnObject();

    Throwable getThrowable();
}
