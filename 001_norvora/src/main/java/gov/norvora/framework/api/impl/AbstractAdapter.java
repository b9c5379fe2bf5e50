/*
 * Base adapter whose doStart wraps the subclass's start: it refuses to run until a source is set,
 * and it turns any exception into a false return plus an error code and a stored throwable. Error
 * codes are kept only when they begin with four ASCII letters; others are dropped silently.
 */
package gov.norvora.framework.api.impl;

import gov.norvora.framework.api.BaseAdapter;
import gov.norvora.framework.core.common.UserProfile;
import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.library.exception.LTSDefineException;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAdapter implements BaseAdapter {

    private SOURCE source;
    private List<String> errorList = new ArrayList<>();
    private Throwable throwable;


    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    protected void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public SOURCE getSource() {
        return source;
    }

    @Override
    public void setSource(SOURCE source) {
        this.source = source;
    }


    /**
     * Returns the live list, so callers see codes added later and can change it.
     */
    @Override
    public List<String> getErrorList() {
        return errorList;
    }

    protected void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }

    protected boolean addErrorCode(String errorCode) {
        // The first four characters must be letters: "LTSS801" is kept, while "12AB" or "ABC" is
        // rejected and false is returned.
        if (errorCode.matches("^[a-zA-Z]{4}.*"))
        {
            errorList.add(errorCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to addErrorCode, so a free-form message is kept only if it starts with four
     * letters.
     */
    protected boolean addErrorString(String errorCode) {
        return addErrorCode(errorCode);
    }

    protected UserProfile getUserProfile() {
        return FdcThreadHolder.getUserProfile();
    }

    @Override
    public boolean doStart() {

        LoggerUtil.debug(getClass(), " ### (" + this.hashCode() + ")" + getClass().getName() + ":start: ... ### ");

        // The source is normally set by AdapterHelper.getAdapter; without it, start is never
        // called.
        if (source == null) {
            LoggerUtil.error(getClass()," SOURCE not initial. ");
            addErrorCode("LTSS801");
            return false;
        }

        try {
            return start();

        } catch (LTSDefineException e) {
            e.printStackTrace();
            LoggerUtil.error(getClass(), e);
            addErrorCode(e.getMesageType());
            setThrowable(e);
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            LoggerUtil.error(getClass(), e);
            addErrorCode("LTSS800");
            setThrowable(e);
            return false;
        }
    }

    /**
     * Subclasses do the real work here; returning false without adding a code leaves the error
     * list unchanged.
     */
    public abstract boolean start()
            throws Exception;
}
