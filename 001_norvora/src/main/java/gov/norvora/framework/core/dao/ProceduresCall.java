/*
 * Declares a DataSource setter and a no-argument execute returning an untyped Object.
 */
package gov.norvora.framework.core.dao;

import javax.sql.DataSource;

public interface ProceduresCall {
    
    public void setDataSource(DataSource dataSource);
    
    /**
     * <p>方法：execute<p>
     */
    public Object execute();
    
}
