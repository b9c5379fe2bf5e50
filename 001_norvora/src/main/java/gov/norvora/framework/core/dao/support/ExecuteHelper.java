/*
 * Turns a Query into calls on a DataAccess, choosing the SQL source by the query's execute type.
 * MyBatis resolves the query's sql id and parameter map through the SqlGenerate into SQL plus
 * positional parameters. PrepareSql uses the query's own SQL and parameter array, and DirectSql
 * uses the SQL alone. Every public method checks the execute mode first: the five read methods
 * accept only Single, while insert, update, delete and executeUpdate also accept Batch. Unknown
 * types raise LTSD008, unknown modes raise LTSD007, and SQL generation failures raise LTSD998.
 */
package gov.norvora.framework.core.dao.support;

import gov.norvora.framework.core.dao.DBResultList;
import gov.norvora.framework.core.dao.DBResultSet;
import gov.norvora.framework.core.dao.DaQueryResule;
import gov.norvora.framework.core.dao.DataAccess;
import gov.norvora.framework.core.dao.Query;
import gov.norvora.library.exception.LTSDataAccessException;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * execute real operation on database base on Query object, support running sql
 * from sql_id, prepared-sql or direct-sql,support pagination, batch-operation
 * 
 * @see Query
 * 
 */
public class ExecuteHelper {

	/**
	 * Runs every statement built here. No method checks it for null, so it must be set through a
	 * factory or setDataAccess before any call.
	 */
	private DataAccess dataAccess = null;

	/**
	 * Used only by the MyBatis execute type. It stays null when the helper is built by the first
	 * two factories; a MyBatis call then fails inside the generate try block and surfaces as
	 * LTSD998.
	 */
	private SqlGenerate sqlGenerate = null;

	/**
	 * Private so that instances come only from the createExecuteHelper factories.
	 */
	private ExecuteHelper() {
	}

	private ExecuteHelper(DataAccess dataAccess) {
		this.dataAccess = dataAccess;
	}

	private ExecuteHelper(DataAccess dataAccess, SqlGenerate sqlGenerate) {
		this.dataAccess = dataAccess;
		this.sqlGenerate = sqlGenerate;
	}

	/**
	 * create empty ExecuteHelper instance
	 * 
	 * @return empty ExecuteHelper instance
	 */
	public static ExecuteHelper createExecuteHelper() {
		// Both collaborators stay null until the setters are called.
		return new ExecuteHelper();
	}

	/**
	 * create ExecuteHelper instance
	 * 
	 * @param dataAccess
	 *            DataAccess instance
	 * @return new ExecuteHelper instance
	 */
	public static ExecuteHelper createExecuteHelper(DataAccess dataAccess) {
		return new ExecuteHelper(dataAccess);
	}

	/**
	 * create ExecuteHelper instance
	 * 
	 * @param dataAccess
	 *            DataAccess instance
	 * @param sqlGenerate
	 *            sqlGenerate instance
	 * @return new ExecuteHelper instance
	 */
	public static ExecuteHelper createExecuteHelper(DataAccess dataAccess,
			SqlGenerate sqlGenerate) {
		return new ExecuteHelper(dataAccess, sqlGenerate);
	}

	/**
	 * set DataAccess instance
	 * 
	 * @param dataAccess
	 *            DataAccess instance
	 */
	public void setDataAccess(DataAccess dataAccess) {
		this.dataAccess = dataAccess;
	}

	/**
	 * set sqlGenerate instance
	 * 
	 * @param sqlGenerate
	 *            sqlGenerate instance
	 */
	public void setSqlGenerate(SqlGenerate sqlGenerate) {
		this.sqlGenerate = sqlGenerate;
	}

	/**
	 * execute query operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return DBResultList --paginational query data result list
	 * @throws LTSDataAccessException
	 */
	public final DBResultList query(Query q) throws LTSDataAccessException {
		// Only Single mode is accepted here; a Batch query falls through to LTSD007.
		if (q.getExecuteMode() == Query.Mode.Single) {
			DaQueryResule result = null;
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					// Any failure of the generator, including a null sqlGenerate, is wrapped with
					// the sql id as the message argument.
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				// The generated SQL and its positional parameters run with the page size and page
				// number taken from the query.
				result = dataAccess.query(
						appendOrderStr(generateResult.getSql(),
								q.getOrderByStr()), generateResult.getParams(),
						q.getPageSize(), q.getPageNo());
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				result = dataAccess.query(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getParamObjs(), q.getPageSize(), q.getPageNo());
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				// DirectSql carries no parameters, so the overload without a parameter array is
				// used.
				result = dataAccess.query(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getPageSize(), q.getPageNo());
			} else {
				// Reached for any execute type other than the three handled above; the query's
				// toString is both logged in the message and passed as the argument.
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
			// The rows and the total count reported by DataAccess are wrapped together with the
			// originating Query.
			return DBResultList.createDBResultList(q, result.getDataList(),
					result.getTotalCount());
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}
	}

	/**
	 * execute queryForObject operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return data object
	 * @throws LTSDataAccessException
	 */
	public final Object queryForObject(Query q) throws LTSDataAccessException {
		// Runs the same paged query as query and returns the same DBResultList, typed as Object;
		// no single row is extracted from it.
		if (q.getExecuteMode() == Query.Mode.Single) {
			DaQueryResule result = null;
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				result = dataAccess.query(
						appendOrderStr(generateResult.getSql(),
								q.getOrderByStr()), generateResult.getParams(),
						q.getPageSize(), q.getPageNo());
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				result = dataAccess.query(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getParamObjs(), q.getPageSize(), q.getPageNo());
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				result = dataAccess.query(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getPageSize(), q.getPageNo());
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
			return DBResultList.createDBResultList(q, result.getDataList(),
					result.getTotalCount());
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}

	}

	/**
	 * execute queryForList operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return data list
	 * @throws LTSDataAccessException
	 */
	public final List<?> queryForList(Query q) throws LTSDataAccessException {

		// Uses the same dispatch as query, but returns only the row list.
		if (q.getExecuteMode() == Query.Mode.Single) {
			DaQueryResule result = null;
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				result = dataAccess.query(
						appendOrderStr(generateResult.getSql(),
								q.getOrderByStr()), generateResult.getParams(),
						q.getPageSize(), q.getPageNo());
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				result = dataAccess.query(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getParamObjs(), q.getPageSize(), q.getPageNo());
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				result = dataAccess.query(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getPageSize(), q.getPageNo());
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
			// The total count reported by DataAccess is dropped here.
			return result.getDataList();
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}

	}

	/**
	 * execute queryForMap operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return data map
	 * @throws LTSDataAccessException
	 */
	public final Map<?, ?> queryForMap(Query q) throws LTSDataAccessException {

		// Uses the same dispatch as query and keeps only the first row.
		if (q.getExecuteMode() == Query.Mode.Single) {
			DaQueryResule result = null;
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				result = dataAccess.query(
						appendOrderStr(generateResult.getSql(),
								q.getOrderByStr()), generateResult.getParams(),
						q.getPageSize(), q.getPageNo());
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				result = dataAccess.query(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getParamObjs(), q.getPageSize(), q.getPageNo());
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				result = dataAccess.query(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getPageSize(), q.getPageNo());
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
			// The first row is cast to a raw Map. If the result has no rows, get(0) throws
			// IndexOutOfBoundsException for a standard List, and that exception is not wrapped in
			// LTSDataAccessException.
			return (Map) result.getDataList().get(0);
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}

	}

	/**
	 * execute insert operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return the effected row number of the insert operation
	 * @throws LTSDataAccessException
	 */
	public final int[] insert(Query q) throws LTSDataAccessException {

		// In Single mode DataAccess returns one affected-row count. It is wrapped in a one-element
		// array so that Single and Batch share the int[] return type.
		if (q.getExecuteMode() == Query.Mode.Single) {
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				return new int[] { dataAccess.insert(generateResult.getSql(),
						generateResult.getParams()) };
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				return new int[] { dataAccess
						.insert(q.getSql(), q.getParamObjs()) };
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				return new int[] { dataAccess.insert(q.getSql()) };
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
		} else if (q.getExecuteMode() == Query.Mode.Batch) {
			// Each batch entry is a parameter Map run through the same sql id. A non-Map entry
			// fails its cast inside the try block and is reported as LTSD998.
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				// Starts empty. With an empty batch list the loop never runs, so an empty SQL
				// string and an empty parameter list are passed to DataAccess.
				String _mainSql = "";
				List<Object[]> _paramList = new ArrayList<Object[]>();

				for (Object obj : q.getBatchList()) {
					try {
						generateResult = this.sqlGenerate.generate(
								q.getSqlId(), (Map) obj);
					} catch (Exception e) {
						throw new LTSDataAccessException("FRAMEWORK",
								"LTSD998", null, new String[] { q.getSqlId() },
								e);
					}
					// Overwritten on each pass, so the SQL generated for the last entry is
					// executed with every entry's parameters; all entries must yield the same SQL
					// text. For example, maps {id:1} and {id:2} that both give "where id = ?"
					// produce parameter arrays [1] and [2] for that one statement.
					_mainSql = generateResult.getSql();
					_paramList.add(generateResult.getParams());
				}

				// One batch call carries N parameter arrays, and the per-entry counts array from
				// DataAccess is returned as is.
				return dataAccess.insert(_mainSql, _paramList);
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				List<Object[]> _paramList = new ArrayList<Object[]>();

				// PrepareSql batch entries must already be Object[] parameter arrays. Any other
				// type throws ClassCastException here, outside any try block, so it is not
				// wrapped.
				for (Object obj : q.getBatchList()) {
					_paramList.add((Object[]) obj);
				}

				return dataAccess.insert(q.getSql(), _paramList);
			} else if (q.getExecuteType() == Query.Type.DirectSql) {

				// DirectSql batches take their statements from getBatchSql rather than getSql,
				// with no parameters.
				return dataAccess.insert(q.getBatchSql());
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}

	}

	/**
	 * execute update operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return the effected row number of the update operation
	 * @throws LTSDataAccessException
	 */
	public final int[] update(Query q) throws LTSDataAccessException {

		// Follows the same mode and type dispatch as insert, but every call goes to
		// DataAccess.update.
		if (q.getExecuteMode() == Query.Mode.Single) {
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				return new int[] { dataAccess.update(generateResult.getSql(),
						generateResult.getParams()) };
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				return new int[] { dataAccess
						.update(q.getSql(), q.getParamObjs()) };
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				return new int[] { dataAccess.update(q.getSql()) };
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
		} else if (q.getExecuteMode() == Query.Mode.Batch) {
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				String _mainSql = "";
				List<Object[]> _paramList = new ArrayList<Object[]>();

				for (Object obj : q.getBatchList()) {
					try {
						generateResult = this.sqlGenerate.generate(
								q.getSqlId(), (Map) obj);
					} catch (Exception e) {
						throw new LTSDataAccessException("FRAMEWORK",
								"LTSD998", null, new String[] { q.getSqlId() },
								e);
					}
					// As in insert, only the last entry's generated SQL is kept for the whole
					// batch.
					_mainSql = generateResult.getSql();
					_paramList.add(generateResult.getParams());
				}

				return dataAccess.update(_mainSql, _paramList);
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				List<Object[]> _paramList = new ArrayList<Object[]>();

				// Entries must be Object[]; a wrong type throws an unwrapped ClassCastException.
				for (Object obj : q.getBatchList()) {
					_paramList.add((Object[]) obj);
				}

				return dataAccess.update(q.getSql(), _paramList);
			} else if (q.getExecuteType() == Query.Type.DirectSql) {

				return dataAccess.update(q.getBatchSql());
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}

	}

	/**
	 * execute delete operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return the effected row number of the delete operation
	 * @throws LTSDataAccessException
	 */
	public final int[] delete(Query q) throws LTSDataAccessException {

		// Follows the same mode and type dispatch as insert, but every call goes to
		// DataAccess.delete.
		if (q.getExecuteMode() == Query.Mode.Single) {
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				return new int[] { dataAccess.delete(generateResult.getSql(),
						generateResult.getParams()) };
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				return new int[] { dataAccess
						.delete(q.getSql(), q.getParamObjs()) };
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				return new int[] { dataAccess.delete(q.getSql()) };
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
		} else if (q.getExecuteMode() == Query.Mode.Batch) {
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				String _mainSql = "";
				List<Object[]> _paramList = new ArrayList<Object[]>();

				for (Object obj : q.getBatchList()) {
					try {
						generateResult = this.sqlGenerate.generate(
								q.getSqlId(), (Map) obj);
					} catch (Exception e) {
						throw new LTSDataAccessException("FRAMEWORK",
								"LTSD998", null, new String[] { q.getSqlId() },
								e);
					}
					// Only the last entry's generated SQL is kept, so every map must generate
					// identical SQL.
					_mainSql = generateResult.getSql();
					_paramList.add(generateResult.getParams());
				}

				return dataAccess.delete(_mainSql, _paramList);
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				List<Object[]> _paramList = new ArrayList<Object[]>();

				// Entries must be Object[]; a wrong type throws an unwrapped ClassCastException.
				for (Object obj : q.getBatchList()) {
					_paramList.add((Object[]) obj);
				}

				return dataAccess.delete(q.getSql(), _paramList);
			} else if (q.getExecuteType() == Query.Type.DirectSql) {

				return dataAccess.delete(q.getBatchSql());
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}

	}

	/**
	 * execute insert/update/delete operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return the effected row number of the execution operation
	 * @throws LTSDataAccessException
	 */
	public int[] executeUpdate(Query q) throws LTSDataAccessException {
		// Follows the same dispatch as insert, but every call goes to DataAccess.executeUpdate.
		// Unlike the other write methods, this method is not final.
		if (q.getExecuteMode() == Query.Mode.Single) {
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				return new int[] { dataAccess.executeUpdate(
						generateResult.getSql(), generateResult.getParams()) };
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				return new int[] { dataAccess.executeUpdate(q.getSql(),
						q.getParamObjs()) };
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				return new int[] { dataAccess.executeUpdate(q.getSql()) };
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
		} else if (q.getExecuteMode() == Query.Mode.Batch) {
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				String _mainSql = "";
				List<Object[]> _paramList = new ArrayList<Object[]>();

				for (Object obj : q.getBatchList()) {
					try {
						generateResult = this.sqlGenerate.generate(
								q.getSqlId(), (Map) obj);
					} catch (Exception e) {
						throw new LTSDataAccessException("FRAMEWORK",
								"LTSD998", null, new String[] { q.getSqlId() },
								e);
					}
					// The last entry's SQL is used for the whole batch; an empty batch list leaves
					// it as an empty string.
					_mainSql = generateResult.getSql();
					_paramList.add(generateResult.getParams());
				}

				return dataAccess.executeUpdate(_mainSql, _paramList);
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				List<Object[]> _paramList = new ArrayList<Object[]>();

				// Entries must be Object[]; a wrong type throws an unwrapped ClassCastException.
				for (Object obj : q.getBatchList()) {
					_paramList.add((Object[]) obj);
				}

				return dataAccess.executeUpdate(q.getSql(), _paramList);
			} else if (q.getExecuteType() == Query.Type.DirectSql) {

				// DirectSql batches read getBatchSql, as in the other write methods.
				return dataAccess.executeUpdate(q.getBatchSql());
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}

	}

	/**
	 * execute query operation
	 * 
	 * @param q
	 *            query--Query object
	 * @return DBResultSet of the query
	 * @throws LTSDataAccessException
	 */
	public DBResultSet queryForDBResultSet(Query q)
			throws LTSDataAccessException {

		// Read before the mode check, so these values are computed even when the mode is later
		// rejected.
		boolean isPaging = q.isPaging();
		// A result set type of 0 counts as unset and falls back to TYPE_FORWARD_ONLY (1003); any
		// other value is passed through unchanged.
		int resultSetType = q.getResultSetType() == 0 ? ResultSet.TYPE_FORWARD_ONLY
				: q.getResultSetType();
		// A concurrency of 0 likewise falls back to CONCUR_READ_ONLY (1007); for example, a query
		// that sets neither gets a forward-only, read-only cursor.
		int resultSetConcurrenc = q.getResultSetConcurrenc() == 0 ? ResultSet.CONCUR_READ_ONLY
				: q.getResultSetConcurrenc();
		if (q.getExecuteMode() == Query.Mode.Single) {
			DBResultSet result = null;
			if (q.getExecuteType() == Query.Type.MyBatis) {
				GenerateResult generateResult = null;
				try {
					generateResult = this.sqlGenerate.generate(q.getSqlId(),
							q.getParamMap());
				} catch (Exception e) {
					throw new LTSDataAccessException("FRAMEWORK", "LTSD998",
							null, new String[] { q.getSqlId() }, e);
				}
				// Unlike the list queries, no page size or page number is passed; only the
				// isPaging flag and the two cursor settings are.
				result = dataAccess.executeQuery(
						appendOrderStr(generateResult.getSql(),
								q.getOrderByStr()), generateResult.getParams(),
						isPaging, resultSetType, resultSetConcurrenc);
			} else if (q.getExecuteType() == Query.Type.PrepareSql) {
				result = dataAccess.executeQuery(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						q.getParamObjs(), isPaging, resultSetType,
						resultSetConcurrenc);
			} else if (q.getExecuteType() == Query.Type.DirectSql) {
				result = dataAccess.executeQuery(
						appendOrderStr(q.getSql(), q.getOrderByStr()),
						isPaging, resultSetType, resultSetConcurrenc);
			} else {
				throw new LTSDataAccessException("FRAMEWORK", "LTSD008",
						"Unsupport Execute Type, can't execute command!! q["
								+ q + "]",
						new String[] { q.toString() });
			}
			// The DBResultSet comes straight from DataAccess without being wrapped in a
			// DBResultList.
			return result;
		} else {
			throw new LTSDataAccessException("FRAMEWORK", "LTSD007",
					" Mode not support!! q[" + q + "]",
					new String[] { q.toString() });
		}

	}

	// the order string is currently not appended; the sql is returned as is
	private String appendOrderStr(String sql, String orderStr) {
		return sql;
	}

}
