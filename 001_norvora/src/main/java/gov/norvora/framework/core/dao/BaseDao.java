/*
 * Declares the data-access contract. It covers a data source chosen by name or set directly,
 * transactions started with an optional propagation level, and queries that return a live result
 * set, a loaded list or a map. It also covers insert, update and delete returning int arrays, SQL
 * generation from a SQL id, stored-procedure calls and closing.
 */
package gov.norvora.framework.core.dao;

import gov.norvora.framework.core.dao.support.FDCTransactionManager;
import gov.norvora.framework.core.dao.support.GenerateResult;
import gov.norvora.library.exception.LTSDataAccessException;

import java.util.Map;

import javax.sql.DataSource;

public interface BaseDao {

	/**
	 * Interface fields are implicitly public static final. The codes 0 to 6 equal Spring's
	 * TransactionDefinition propagation constants in the same order.
	 */
	final int PROPAGATION_REQUIRED = 0;
	final int PROPAGATION_SUPPORTS = 1;
	final int PROPAGATION_MANDATORY = 2;
	final int PROPAGATION_REQUIRES_NEW = 3;
	final int PROPAGATION_NOT_SUPPORTED = 4;
	final int PROPAGATION_NEVER = 5;
	final int PROPAGATION_NESTED = 6;
	
	public String getDataSourceName() ;

	public void setDataSourceName(String dataSourceName) ;

	public DataSource getDataSource() ;

	public void setDataSource(DataSource dataSource) ;

	public FDCTransactionManager beginTransaction() throws LTSDataAccessException;

	/**
	 * Takes one of the PROPAGATION_* codes declared above.
	 */
	public FDCTransactionManager beginTransaction(int propagation) throws LTSDataAccessException;

	public DBResultSet queryForDBResultSet(Query query) throws LTSDataAccessException; // DBResultSet
	public DBResultList queryForDBResultList(Query query) throws LTSDataAccessException; // DBResultList
	public Map queryForMap(Query query) throws LTSDataAccessException; // Map

	public int[] insert(Query query) throws LTSDataAccessException;

	public int[] update(Query query) throws LTSDataAccessException;

	public int[] delete(Query query) throws LTSDataAccessException;

	public GenerateResult generateBySqlId(String sqlId, Map<String, Object> paramMap) throws LTSDataAccessException;

	public Map executeProceduresForMap(String sql, Map param) throws LTSDataAccessException;

	public void close();
}
