/*
 * Base data-access class that runs queries, inserts, updates, deletes and stored procedures
 * against one injected DataSource. The query and write methods each fetch a "jdbcDataAccess" bean
 * and the "fdcSqlGenerateExcuter" bean from the Spring ApplicationContext, wrap them in a new
 * ExecuteHelper and delegate to it. Before delegating, these methods put "_schema" (the last
 * underscore-separated segment of the data-source name) and "_pub_schema" (from ApEnv) into the
 * Query's parameter maps, and remove both keys again in a finally block. The data source and its
 * name must be set before an operation is called, and close() clears all three fields.
 * executeProceduresForMap and executeProceduresForList call Spring's SimpleJdbcCall directly
 * instead of going through ExecuteHelper.
 */
package gov.norvora.framework.core.dao.impl;

import gov.norvora.framework.core.dao.BaseDao;
import gov.norvora.framework.core.dao.DBResultList;
import gov.norvora.framework.core.dao.DBResultSet;
import gov.norvora.framework.core.dao.DataAccess;
import gov.norvora.framework.core.dao.ProceduresCall;
import gov.norvora.framework.core.dao.Query;
import gov.norvora.framework.core.dao.support.ExecuteHelper;
import gov.norvora.framework.core.dao.support.FDCTransactionManager;
import gov.norvora.framework.core.dao.support.GenerateResult;
import gov.norvora.framework.core.dao.support.SqlGenerate;
import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.exception.LTSDataAccessException;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.util.Assert;

/**
 * 
 * <p>
 * 
 * <pre>
 * 資料存取控制基礎類別.
 * 提供查詢、新增、刪除、修改及執行商業預存程序的功能
 * </pre>
 * 
 */
public abstract class AbstractDao implements BaseDao {

	private ApplicationContext applicationContext;

	/** 目前所連接的dataSource之dsType */
	private String dsType;

	/** 目前所連接的dataSource之實體，固定把同一個ds放到這個變數 */
	private DataSource dataSource;

	// ========= 幾乎不會被覆蓋動的部份
	/**
	 * @see gov.norvora.framework.core.dao.BaseDao#toString()
	 */
	@Override
	public final String toString() {
		// Final so every subclass prints the same shape, and the data source and its name show up
		// in log output; hashCode tells instances apart.
		return new StringBuilder().append(getClass()).append("(").append(hashCode())
				.append("){").append("dataSource:[").append(getDataSource()).append("], ")
				.append("dataSourceName:[").append(getDataSourceName()).append("]}")
				.toString();
	}

	/** 動態的注入sqlGenerate */
	public SqlGenerate getSqlGenerate() {
		// Looks the bean up by name on every call instead of caching it, so whether callers share
		// one instance depends on how that bean's scope is configured.
		return (SqlGenerate) applicationContext.getBean("fdcSqlGenerateExcuter");
	}

	/** 取得 applicationContext 之 property. */
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/** 設定 applicationContext 之 property. */
	@Autowired
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * @see gov.norvora.framework.core.dao.BaseDao#getDataSourceName()
	 */
	@Override
	public String getDataSourceName() {
		// The dsType value feeds the schema parameter: for a name like "main_ds_app" the split on
		// "_" gives "app", and a name with no "_" is used whole. A null name makes the split throw
		// NullPointerException.
		return dsType;
	}

	/**
	 * @see gov.norvora.framework.core.dao.BaseDao#setDataSourceName(java.lang.String)
	 */
	@Override
	public void setDataSourceName(String dsName) {
		this.dsType = dsName;
	}

	/**
	 * @see gov.norvora.framework.core.dao.BaseDao#getDataSource()
	 */
	@Override
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * @see gov.norvora.framework.core.dao.BaseDao#setDataSource(javax.sql.DataSource)
	 */
	@Override
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	/**
	 * 生成 DataAccess 介面
	 * 
	 * @return DataAccess 介面
	 */
	private final DataAccess getDataAccess() {
		LoggerUtil.debug(getClass(), " ##### create createDataAccess with dsType ["
				+ getDataSourceName() + "]. #####");

		// A DataAccess bean is fetched per call and then bound to this DAO's data source, so
		// whatever data source the bean carried before is replaced.
		DataAccess da = (DataAccess) getApplicationContext().getBean("jdbcDataAccess");

		// Spring's Assert.notNull throws IllegalArgumentException with this message, so a missing
		// data source stops the call before any SQL is built.
		Assert.notNull(getDataSource(), " dataSource is null.");
		da.setDataSource(getDataSource());

		return da;
	}

	/**
	 * 進行transaction的管理
	 * 
	 * @return FDCTransactionManager
	 */
	@Override
	public FDCTransactionManager beginTransaction() throws LTSDataAccessException {
		// PROPAGATION_REQUIRED joins a transaction that is already active or starts a new one when
		// there is none.
		int propagationBehavior = TransactionDefinition.PROPAGATION_REQUIRED;
		return beginTransaction(propagationBehavior);
	}

	/**
	 * 進行transaction的管理
	 * 
	 * @return FDCTransactionManager
	 */
	@Override
	public FDCTransactionManager beginTransaction(int propagationBehavior)
			throws LTSDataAccessException {
		// A new transaction manager is created on each call over the same data source this DAO
		// queries, and the propagation value is passed through unchanged.
		return FDCTransactionManager.createTransactionManager(getDataSource(),
				propagationBehavior);
	}

	// ========== 可能需要Override參數的部份
	/**
	 * 查詢單筆, 並將結果回傳至Map
	 * 
	 * @see gov.norvora.framework.core.dao.BaseDao#queryForMap(gov.norvora.framework.core.dao.Query)
	 * @param q 查詢條件
	 * @return Map
	 * @see gov.norvora.framework.core.dao.Query
	 * @see java.util.Map
	 */
	@Override
	public Map queryForMap(Query q) throws LTSDataAccessException {
		// Goes through queryForDBResultList, so the schema keys are handled the same way; picking
		// the first row as a Map is left to DBResultList.
		DBResultList result = this.queryForDBResultList(q);
		return result.getFirstByMap();
	}

	/**
	 * 查詢, 根據查詢結果回傳至結果集
	 * 
	 * @see gov.norvora.framework.core.dao.BaseDao#queryForDBResultList(gov.norvora.framework.core.dao.Query)
	 * @param q 查詢條件
	 * @return DBResultList
	 * @see gov.norvora.framework.core.dao.Query
	 * @see gov.norvora.framework.core.dao.DBResultList
	 */
	@Override
	public DBResultList queryForDBResultList(Query q) throws LTSDataAccessException {

		LoggerUtil.debug(this.getClass(), " ### [AbstractDao].queryForDBResultList : "
				+ "dsType = [" + getDataSourceName() + "], q = [" + q + "] ### ");

		// Records whether keys were added so the finally block removes them only then. When the
		// param map is null, nothing is added and nothing is removed.
		boolean _autoSchemaParam = false;
		try {

			// 自動設定 _schema param
			if (q.getParamMap() != null) {
				_autoSchemaParam = true;
				String[] vals = getDataSourceName().split("_");
				// A "_schema" value the caller already put in the map is overwritten here and then
				// removed in the finally block.
				q.getParamMap().put("_schema", vals[vals.length - 1]);
				vals = null;

				// An unset or empty "mapper._pub_schema" gives an empty string, so the
				// "_pub_schema" key is always present whenever the map exists.
				String _pubschema = StringUtils.isNotEmpty(ApEnv.get("mapper._pub_schema")) ? ApEnv.get("mapper._pub_schema") : "";
				q.getParamMap().put("_pub_schema", _pubschema);
			}
			return ExecuteHelper.createExecuteHelper(getDataAccess(), getSqlGenerate())
					.query(q);

		} finally {
			// 移除自動設定 _schema param
			if (_autoSchemaParam) {
				// The removal runs whether the query returns or throws, so the caller's Query can
				// be reused without stale schema keys left behind.
				q.getParamMap().remove("_schema");
				q.getParamMap().remove("_pub_schema");
			}
		}
	}

	// ==========DataAccess 5 種功能的 method
	/**
	 * 查詢單筆資料紀錄, 並將結果回傳
	 * 
	 * @param q 查詢條件
	 * @return Object
	 * @throws LTSDataAccessException
	 * @see gov.norvora.framework.core.dao.Query
	 */
	public Object queryForObject(Query q) throws LTSDataAccessException {
		// The log reads the dsType field directly, while the schema is taken from
		// getDataSourceName(), which a subclass may override.
		LoggerUtil.debug(this.getClass(), " ### [AbstractDao].queryForObject : "
				+ "dsType = [" + dsType + "], q = [" + q + "] ### ");

		// Uses the same add-then-remove handling of "_schema" and "_pub_schema" as
		// queryForDBResultList, then delegates to queryForObject.
		boolean _autoSchemaParam = false;
		try {
			// 自動設定 _schema param
			if (q.getParamMap() != null) {
				_autoSchemaParam = true;
				String[] vals = getDataSourceName().split("_");
				q.getParamMap().put("_schema", vals[vals.length - 1]);
				vals = null;

				String _pubschema = StringUtils.isNotEmpty(ApEnv.get("mapper._pub_schema")) ? ApEnv.get("mapper._pub_schema") : "";
				q.getParamMap().put("_pub_schema", _pubschema);
			}
			return ExecuteHelper.createExecuteHelper(getDataAccess(), getSqlGenerate())
					.queryForObject(q);
		} finally {
			// 移除自動設定 _schema param
			if (_autoSchemaParam) {
				q.getParamMap().remove("_schema");
				q.getParamMap().remove("_pub_schema");
			}
		}

	}

	/**
	 * 新增資料庫之紀錄
	 * 
	 * @param q 查詢條件
	 * @return int[]
	 * @throws LTSDataAccessException
	 * @see gov.norvora.framework.core.dao.Query
	 */
	protected int[] _insert(Query q) throws LTSDataAccessException {
		LoggerUtil.debug(this.getClass(), " ### [AbstractDao].queryForObject : "
				+ "dsType = [" + getDataSourceName() + "], q = [" + q + "] ### ");

		boolean _autoSchemaParam = false;
		try {

			// 自動設定 _schema param
			String[] vals = getDataSourceName().split("_");
			// The schema is worked out before the param-map check, unlike in the query methods,
			// because the batch rows need it even when the param map is null. The data-source name
			// therefore has to be non-null even for a pure batch insert.
			String _schema = vals[vals.length - 1];
			String _pubschema = StringUtils.isNotEmpty(ApEnv.get("mapper._pub_schema")) ? ApEnv.get("mapper._pub_schema") : "";

			if (q.getParamMap() != null) {
				_autoSchemaParam = true;
				q.getParamMap().put("_schema", _schema);
				q.getParamMap().put("_pub_schema", _pubschema);
			}
			// Each batch element that is a Map gets both keys, and elements of any other type are
			// passed on untouched.
			if (q.getBatchList() != null && q.getBatchList().size() > 0) {
				for (Object obj : q.getBatchList()) {
					if (obj instanceof Map) {
						// The flag can also be set by batch rows alone, which is why the finally
						// block checks the param map for null again.
						_autoSchemaParam = true;
						((Map) obj).put("_schema", _schema);
						((Map) obj).put("_pub_schema", _pubschema);
					}
				}
			}
			vals = null;
			return ExecuteHelper.createExecuteHelper(getDataAccess(), getSqlGenerate())
					.insert(q);
		} finally {
			// 移除自動設定 _schema param
			if (_autoSchemaParam && q.getParamMap() != null) {
				q.getParamMap().remove("_schema");
				q.getParamMap().remove("_pub_schema");
			}

			// Batch cleanup does not look at the flag: every Map row in the list loses both keys,
			// including any value the caller had put there.
			if (q.getBatchList() != null && q.getBatchList().size() > 0) {
				for (Object obj : q.getBatchList()) {
					if (obj instanceof Map) {
						((Map) obj).remove("_schema");
						((Map) obj).remove("_pub_schema");
					}
				}
			}
		}
	}

	/**
	 * 更新動作
	 * 
	 * @param q 查詢條件
	 * @return int[]
	 * @throws LTSDataAccessException
	 * @see gov.norvora.framework.core.dao.Query
	 */
	protected int[] _update(Query q) throws LTSDataAccessException {
		// Follows the same schema handling as _insert, for the param map and for each Map row of
		// the batch list, then delegates to update.
		LoggerUtil.debug(this.getClass(), " ### [AbstractDao].queryForObject : "
				+ "dsType = [" + dsType + "], q = [" + q + "] ### ");

		boolean _autoSchemaParam = false;
		try {
			// 自動設定 _schema param
			String[] vals = getDataSourceName().split("_");
			String _schema = vals[vals.length - 1];
			String _pubschema = StringUtils.isNotEmpty(ApEnv.get("mapper._pub_schema")) ? ApEnv.get("mapper._pub_schema") : "";

			if (q.getParamMap() != null) {
				_autoSchemaParam = true;
				q.getParamMap().put("_schema", _schema);
				q.getParamMap().put("_pub_schema", _pubschema);
			}
			if (q.getBatchList() != null && q.getBatchList().size() > 0) {
				for (Object obj : q.getBatchList()) {
					if (obj instanceof Map) {
						_autoSchemaParam = true;
						((Map) obj).put("_schema", _schema);
						((Map) obj).put("_pub_schema", _pubschema);
					}
				}
			}
			vals = null;

			return ExecuteHelper.createExecuteHelper(getDataAccess(), getSqlGenerate())
					.update(q);
		} finally {
			// 移除自動設定 _schema param
			if (_autoSchemaParam && q.getParamMap() != null) {
				q.getParamMap().remove("_schema");
				q.getParamMap().remove("_pub_schema");
			}

			if (q.getBatchList() != null && q.getBatchList().size() > 0) {
				for (Object obj : q.getBatchList()) {
					if (obj instanceof Map) {
						((Map) obj).remove("_schema");
						((Map) obj).remove("_pub_schema");
					}
				}
			}
		}
	}

	/**
	 * 刪除動作
	 * 
	 * @param q 查詢條件
	 * @return int[]
	 * @throws LTSDataAccessException
	 * @see gov.norvora.framework.core.dao.Query
	 */
	protected int[] _delete(Query q) throws LTSDataAccessException {
		// Follows the same schema handling as _insert, then delegates to delete; the int[]
		// returned is whatever ExecuteHelper reports.
		LoggerUtil.debug(this.getClass(), " ### [AbstractDao].queryForObject : "
				+ "dsType = [" + getDataSourceName() + "], q = [" + q + "] ### ");
		boolean _autoSchemaParam = false;
		try {

			// 自動設定 _schema param
			String[] vals = getDataSourceName().split("_");
			String _schema = vals[vals.length - 1];
			String _pubschema = StringUtils.isNotEmpty(ApEnv.get("mapper._pub_schema")) ? ApEnv.get("mapper._pub_schema") : "";

			if (q.getParamMap() != null) {
				_autoSchemaParam = true;
				q.getParamMap().put("_schema", _schema);
				q.getParamMap().put("_pub_schema", _pubschema);
			}
			if (q.getBatchList() != null && q.getBatchList().size() > 0) {
				for (Object obj : q.getBatchList()) {
					if (obj instanceof Map) {
						_autoSchemaParam = true;
						((Map) obj).put("_schema", _schema);
						((Map) obj).put("_pub_schema", _pubschema);
					}
				}
			}

			vals = null;

			return ExecuteHelper.createExecuteHelper(getDataAccess(), getSqlGenerate())
					.delete(q);
		} finally {
			// 移除自動設定 _schema param
			if (_autoSchemaParam && q.getParamMap() != null) {
				q.getParamMap().remove("_schema");
				q.getParamMap().remove("_pub_schema");
			}

			if (q.getBatchList() != null && q.getBatchList().size() > 0) {
				for (Object obj : q.getBatchList()) {
					if (obj instanceof Map) {
						((Map) obj).remove("_schema");
						((Map) obj).remove("_pub_schema");
					}
				}
			}
		}
	}

	/**
	 * 取得查詢結果並放入結果集
	 * 
	 * @param q 查詢條件
	 * @return DBResultSet
	 * @see gov.norvora.framework.core.dao.Query
	 * @see gov.norvora.framework.core.dao.DBResultSet
	 */
	@Override
	public DBResultSet queryForDBResultSet(Query q) throws LTSDataAccessException {
		// Uses the same add-then-remove schema handling as queryForDBResultList. The keys are
		// removed as soon as the method returns, before the caller reads the result set.
		LoggerUtil.debug(this.getClass(), " ### [AbstractDao].queryForObject : "
				+ "dsType = [" + dsType + "], q = [" + q + "] ### ");
		boolean _autoSchemaParam = false;
		try {
			// 自動設定 _schema param
			if (q.getParamMap() != null) {
				_autoSchemaParam = true;
				String[] vals = getDataSourceName().split("_");
				q.getParamMap().put("_schema", vals[vals.length - 1]);
				vals = null;

				String _pubschema = StringUtils.isNotEmpty(ApEnv.get("mapper._pub_schema")) ? ApEnv.get("mapper._pub_schema") : "";
				q.getParamMap().put("_pub_schema", _pubschema);
			}
			return ExecuteHelper.createExecuteHelper(getDataAccess(), getSqlGenerate())
					.queryForDBResultSet(q);
		} finally {
			// 移除自動設定 _schema param
			if (_autoSchemaParam) {
				q.getParamMap().remove("_schema");
				q.getParamMap().remove("_pub_schema");
			}
		}
	}

	// ==========
	/**
	 * 產生查詢結果至 GenerateResult 物件
	 * 
	 * @param sqlId
	 * @param paramMap
	 * @return GenerateResult
	 * @throws LTSDataAccessException
	 * @see gov.norvora.framework.core.dao.support.GenerateResult
	 */
	@Override
	public final GenerateResult generateBySqlId(String sqlId, Map<String, Object> paramMap)
			throws LTSDataAccessException {
		// Hands the caller's map to the SqlGenerate bean as given; no "_schema" or "_pub_schema"
		// keys are added on this path.
		return getSqlGenerate().generate(sqlId, paramMap);
	}

	/**
	 * 執行存儲過程
	 * 
	 * @param proceduresName 存儲過程的名稱
	 * @param param 存儲過程要帶的 paramter
	 * @return Map
	 * @throws LTSDataAccessException
	 * @see java.util.Map
	 */
	@Override
	public Map executeProceduresForMap(String proceduresName, Map param)
			throws LTSDataAccessException {

		// A new SimpleJdbcCall is built on each call; by default Spring reads the procedure's
		// parameter metadata from the database to match the names in the map.
		SimpleJdbcCall procActor = new SimpleJdbcCall(getDataSource()).withProcedureName(proceduresName);

		MapSqlParameterSource in = new MapSqlParameterSource();
		// A null or empty param map means the procedure is called with no input values.
		if (param != null && param.size() > 0) {
			in.addValues(param);
		}

		// The returned Map holds the procedure's output parameters keyed by name.
		return procActor.execute(in);
	}

	/**
	 * 執行存儲過程並回傳結果至list
	 * 
	 * @see gov.norvora.framework.core.dao.BaseDao#executeProceduresForList(java.lang.String,
	 *      java.util.Map, java.lang.String)
	 */
	public List executeProceduresForList(String proceduresName, Map param, String cursorName)
			throws LTSDataAccessException {

		// Builds the call the same way as executeProceduresForMap; then the cursor named in
		// cursorName is registered so that it is read into the returned list.
		SimpleJdbcCall procActor = new SimpleJdbcCall(getDataSource()).withProcedureName(proceduresName);

		MapSqlParameterSource in = new MapSqlParameterSource();
		if (param != null && param.size() > 0) {
			in.addValues(param);
		}

		// returningResultSet 必須 in,cursor out 的順序來設定
		SimpleJdbcCall rtn = procActor.returningResultSet(cursorName,
				new ColumnMapRowMapper());
		// The cursor named in cursorName becomes the returned list, one map of column to value per
		// row.
		// A procedure that returns nothing under the cursor name gives null, not an empty list.
		return rtn.executeObject(List.class, in);
	}

	/**
	 * 執行存儲過程
	 * 
	 * @param call
	 * @see gov.norvora.framework.core.dao.ProceduresCall
	 * @throws LTSDataAccessException
	 * @see gov.norvora.framework.core.dao.ProceduresCall#execute()
	 */
	public Object executeProcedures(ProceduresCall call) throws LTSDataAccessException {
		// Overwrites any data source already set on the call, so the procedure always runs against
		// this DAO's data source.
		call.setDataSource(getDataSource());
		return call.execute();
	}

	/**
	 * 釋放資源.
	 */
	@Override
	public void close() {
		// After close() the asserts and bean lookups in the operations fail until the setters are
		// called again.
		this.applicationContext = null;
		this.dsType = null;
		this.dataSource = null;
	}
}
