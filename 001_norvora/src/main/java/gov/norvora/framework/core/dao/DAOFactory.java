/*
 * Base for DAO factories: subclasses build named DAOs, while the final methods here look up
 * DataSource beans by name in the shared application context. Connections are obtained and
 * released through Spring's DataSourceUtils, which binds them to the current thread's transaction
 * when one is active. The no-argument connection methods read the data source name from
 * DataSourceContextHolder. A connection taken by getConnection() and returned by
 * releaseConnection(conn) must therefore see the same holder value, or release goes to a different
 * data source.
 */
package gov.norvora.framework.core.dao;

import gov.norvora.framework.core.dao.support.DataSourceContextHolder;
import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.core.util.ApplicationContextSingleton;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.util.Assert;

public abstract class DAOFactory {
	
	public enum ExecutionMode {
		WEB, BATCH, XUM
	}
		
	/**
	 * Fetches the jdbcDataAccess bean on each call and points it at the named data source. Whether
	 * each call gets a new instance depends on that bean's scope.
	 */
	public final DataAccess createDataAccess(String dsType){
		LoggerUtil.debug(getClass(), " ##### create createDataAccess with dsType [" + dsType + "]. #####");
		String beanName = "jdbcDataAccess";
		DataAccess da = (DataAccess)ApplicationContextSingleton.getInstance().getBean(beanName);
		da.setDataSource(this.getDatasource(dsType));	
		return da;
	}

	public abstract BaseDao createDao(String daoName);

	public abstract BaseDao createDao(String daoName, String dsType, String schemaName);

	public abstract BaseDao createDao(String daoName, String dsType, String schemaName, String mapperConfig);
	
	public final Connection getConnection(){
		return this.getConnection(DataSourceContextHolder.getTargetDataSource());
	}
	
	public final Connection getConnection(String dsType){
		// A null name fails here with IllegalArgumentException before any bean lookup.
		Assert.notNull(dsType, "dsType can't null.");
		DataSource ds = this.getDatasource(dsType);
		return DataSourceUtils.getConnection(ds);
	}
	
	public final DataSource getDatasource(String dsType){
		Assert.notNull(dsType, "dsType can't null.");
		return (DataSource)ApplicationContextSingleton.getInstance().getBean(dsType);
	}
	
	public static final DataSource createDataSource(String url, String username, String password){
		// Builds a new commons-dbcp pool outside the application context. The caller owns it and
		// must close it.
		BasicDataSource ds = new BasicDataSource();
		ds.setUrl(url);
		ds.setUsername(username);
		ds.setPassword(password);
		return ds;
	}
	
	public static final DataSource createDataSource(String driveClass, String url, String username, String password){
		// Reuses the three-argument form, so the cast always succeeds, then adds the JDBC driver
		// class name.
		BasicDataSource ds = (BasicDataSource)DAOFactory.createDataSource(url, username, password);
		ds.setDriverClassName(driveClass);
		return ds;
	}
	
	public void releaseConnection(Connection conn) {
		this.releaseConnection(conn, DataSourceContextHolder.getTargetDataSource());
	}
	
	public void releaseConnection(Connection conn, String dsType) {
		DataSourceUtils.releaseConnection(conn, this.getDatasource(dsType));

	}
}
