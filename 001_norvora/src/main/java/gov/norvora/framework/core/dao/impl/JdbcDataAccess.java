/*
 * Runs SQL through two Spring templates built over the same data source. Positional "?" SQL goes
 * to jdbcTemplate and ":name" SQL goes to namedTemplate. The paged query and the live result set
 * instead rewrite named SQL into positional SQL plus a value array, then reuse the positional
 * code. The insert, update and delete overloads all end in the matching executeUpdate. Paged
 * queries first count rows over the SQL wrapped as a subquery, then fetch the page with an
 * OFFSET/FETCH suffix. setDataSource must run before any other call, since it sets all three
 * fields the methods read.
 */
package gov.norvora.framework.core.dao.impl;

import gov.norvora.framework.core.dao.DBResultSet;
import gov.norvora.framework.core.dao.DaQueryResule;
import gov.norvora.framework.core.dao.DataAccess;
import gov.norvora.framework.core.dao.ResultSetCallBack;
import gov.norvora.library.exception.LTSDataAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * DataAccess on Spring's JdbcTemplate: statements take their connection from the data source
 * through Spring, so they join a transaction begun on it (FDCTransactionManager). A database
 * error reaches the caller as LTSDataAccessException, the SQLException kept in its cause chain.
 */
public class JdbcDataAccess implements DataAccess {

	/**
	 * Appended after the caller's SQL. Its two placeholders take the offset and the page size, so
	 * they must be the last "?" in the statement. They are bound after all of the caller's values.
	 */
	private static final String PAGE_SQL = " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

	/**
	 * Kept apart from the templates for the connections that executeQuery takes itself and
	 * releaseConnection hands back.
	 */
	private DataSource dataSource;

	private JdbcTemplate jdbcTemplate;

	/**
	 * Wraps jdbcTemplate, so named statements share its data source and settings.
	 */
	private NamedParameterJdbcTemplate namedTemplate;

	@Override
	public void setDataSource(DataSource dataSource) throws LTSDataAccessException {
		// All three fields are replaced together, so a second call switches every later statement
		// to the new source.
		this.dataSource = dataSource;
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.namedTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
	}

	@Override
	public void releaseConnection(Connection con) {
		// Through Spring, a connection bound to the current transaction is left open for that
		// transaction; any other connection is closed.
		DataSourceUtils.releaseConnection(con, dataSource);
	}

	/**
	 * The exception's message reads "apid:[FRAMEWORK], messageType:[LTSD999], message:[...]" with
	 * e's message inside. The SQL is its only text parameter and e is its cause. It is returned
	 * rather than thrown, so callers write "throw fail(...)" and the compiler sees the branch end.
	 */
	private static LTSDataAccessException fail(String sql, Exception e) {
		return new LTSDataAccessException("FRAMEWORK", "LTSD999", e.getMessage(), new String[] { sql }, e);
	}

	// ---------- writes

	@Override
	public int insert(String sql) throws LTSDataAccessException {
		// Insert, update and delete all run the same way; the method name only tells the reader
		// what the SQL does.
		return executeUpdate(sql);
	}

	@Override
	public int update(String sql) throws LTSDataAccessException {
		return executeUpdate(sql);
	}

	@Override
	public int delete(String sql) throws LTSDataAccessException {
		return executeUpdate(sql);
	}

	@Override
	public int insert(String sql, Object[] args) throws LTSDataAccessException {
		return executeUpdate(sql, args);
	}

	@Override
	public int update(String sql, Object[] args) throws LTSDataAccessException {
		return executeUpdate(sql, args);
	}

	@Override
	public int delete(String sql, Object[] args) throws LTSDataAccessException {
		return executeUpdate(sql, args);
	}

	@Override
	public int insert(String sql, Map<String, Object> paraMap) throws LTSDataAccessException {
		return executeUpdate(sql, paraMap);
	}

	@Override
	public int update(String sql, Map<String, Object> paraMap) throws LTSDataAccessException {
		return executeUpdate(sql, paraMap);
	}

	@Override
	public int delete(String sql, Map<String, Object> paraMap) throws LTSDataAccessException {
		return executeUpdate(sql, paraMap);
	}

	@Override
	public int[] insert(String sql, List<Object[]> paraList) throws LTSDataAccessException {
		return executeUpdate(sql, paraList);
	}

	@Override
	public int[] update(String sql, List<Object[]> paraList) throws LTSDataAccessException {
		return executeUpdate(sql, paraList);
	}

	@Override
	public int[] delete(String sql, List<Object[]> paraList) throws LTSDataAccessException {
		return executeUpdate(sql, paraList);
	}

	@Override
	public int[] insert(String sql, Map<String, ?>[] maps) throws LTSDataAccessException {
		return executeUpdate(sql, maps);
	}

	@Override
	public int[] update(String sql, Map<String, ?>[] maps) throws LTSDataAccessException {
		return executeUpdate(sql, maps);
	}

	@Override
	public int[] delete(String sql, Map<String, ?>[] maps) throws LTSDataAccessException {
		return executeUpdate(sql, maps);
	}

	@Override
	public int[] insert(String[] sql) throws LTSDataAccessException {
		return executeUpdate(sql);
	}

	@Override
	public int[] update(String[] sql) throws LTSDataAccessException {
		return executeUpdate(sql);
	}

	@Override
	public int[] delete(String[] sql) throws LTSDataAccessException {
		return executeUpdate(sql);
	}

	@Override
	public int executeUpdate(String sql) throws LTSDataAccessException {
		try {
			// Returns the affected row count the driver reports for the single statement.
			return jdbcTemplate.update(sql);
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	@Override
	public int executeUpdate(String sql, Object[] params) throws LTSDataAccessException {
		try {
			// Values bind to the "?" placeholders in array order, the first element to the first
			// placeholder.
			return jdbcTemplate.update(sql, params);
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	private int executeUpdate(String sql, Map<String, Object> paraMap) throws LTSDataAccessException {
		try {
			// Each ":name" in the SQL takes the map entry of the same name.
			return namedTemplate.update(sql, paraMap);
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	@Override
	public int[] executeUpdate(String[] sql) throws LTSDataAccessException {
		try {
			// Runs the statements as one JDBC batch and returns one count per statement, in order;
			// for example, three statements give an array of length 3.
			return jdbcTemplate.batchUpdate(sql);
		} catch (DataAccessException e) {
			// The whole array becomes the error's text, for example "[insert ..., update ...]",
			// because the statement that failed is not singled out.
			throw fail(Arrays.toString(sql), e);
		}
	}

	@Override
	public int[] executeUpdate(String sql, List<Object[]> paraList) throws LTSDataAccessException {
		try {
			// Runs the same SQL once per array in the list; the result has one count per array.
			return jdbcTemplate.batchUpdate(sql, paraList);
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	private int[] executeUpdate(String sql, Map<String, ?>[] maps) throws LTSDataAccessException {
		try {
			// Each map becomes one parameter source, so the batch runs the SQL once per map.
			return namedTemplate.batchUpdate(sql, SqlParameterSourceUtils.createBatch(maps));
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	// ---------- queries

	/**
	 * maxRows is the page size and pages the page number, from 1. When both are above 0 the
	 * result holds that page and the total count of the whole query; otherwise all rows.
	 */
	@Override
	public DaQueryResule query(String sql, Object[] paramCol, int maxRows, int pages) throws LTSDataAccessException {
		// A null array is treated as no parameters.
		Object[] params = (paramCol == null) ? new Object[0] : paramCol;
		try {
			// Worked case: with maxRows 20 and pages 3, the whole query is counted, then rows 41
			// to 60 are fetched with offset 40 and fetch 20.
			if (maxRows > 0 && pages > 0) {
				// The count binds only the caller's values, because the wrapped SQL has no paging
				// placeholders yet.
				Integer total = jdbcTemplate.queryForObject(countSql(sql), Integer.class, params);
				// The copy leaves two trailing slots, filled next with the offset and the page
				// size, so the caller's array is not changed.
				Object[] pageParams = Arrays.copyOf(params, params.length + 2);
				// Computed in int, so (pages - 1) * maxRows must stay within int range.
				pageParams[params.length] = (pages - 1) * maxRows;
				pageParams[params.length + 1] = maxRows;
				List<?> rows = jdbcTemplate.queryForList(sql + PAGE_SQL, pageParams);
				// The total is the row count of the whole query, not of this page. A null count
				// maps to 0.
				return new DaQueryResuleImp().setDataList(rows).setTotalCount(total == null ? 0 : total);
			}
			// If the page size or the page number is 0 or below, paging is off: every row is read
			// and the total equals the number of rows read.
			List<?> rows = jdbcTemplate.queryForList(sql, params);
			return new DaQueryResuleImp().setDataList(rows).setTotalCount(rows.size());
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	@Override
	public DaQueryResule query(String sql, Map<String, Object> paraMap, int maxRows, int pages)
			throws LTSDataAccessException {
		// Named SQL is turned into "?" SQL plus a value array in placeholder order, so counting
		// and paging reuse the positional method. A null map acts as an empty one.
		ParsedSql parsed = NamedParameterUtils.parseSqlStatement(sql);
		MapSqlParameterSource source = new MapSqlParameterSource(paraMap == null ? new HashMap<String, Object>() : paraMap);
		return query(NamedParameterUtils.substituteNamedParameters(parsed, source),
				NamedParameterUtils.buildValueArray(parsed, source, null), maxRows, pages);
	}

	@Override
	public DaQueryResule query(String sql, int maxRows, int pages) throws LTSDataAccessException {
		return query(sql, new Object[0], maxRows, pages);
	}

	private static String countSql(String sql) {
		// The alias _count_ names the derived table. The caller's SQL must be a select that can
		// stand as a subquery.
		return "select count(*) from ( " + sql + " ) _count_";
	}

	@Override
	public Map<?, ?> queryForMap(String sql, Object[] paramCol) throws LTSDataAccessException {
		List<?> rows = queryForList(sql, paramCol);
		// All rows are fetched and only the first is kept. No rows gives null rather than an
		// exception.
		return rows.isEmpty() ? null : (Map<?, ?>) rows.get(0);
	}

	@Override
	public Map<?, ?> queryForMap(String sql, Map<String, Object> paraMap) throws LTSDataAccessException {
		List<?> rows = queryForList(sql, paraMap);
		return rows.isEmpty() ? null : (Map<?, ?>) rows.get(0);
	}

	@Override
	public Map<?, ?> queryForMap(String sql) throws LTSDataAccessException {
		return queryForMap(sql, new Object[0]);
	}

	@Override
	public List<?> queryForList(String sql, Object[] paramCol) throws LTSDataAccessException {
		try {
			// Each row comes back as a map from column label to value.
			return jdbcTemplate.queryForList(sql, paramCol == null ? new Object[0] : paramCol);
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	@Override
	public List<?> queryForList(String sql, Map<String, Object> paraMap) throws LTSDataAccessException {
		try {
			// Same row maps as the positional form; a null map means no named parameters.
			return namedTemplate.queryForList(sql, paraMap == null ? new HashMap<String, Object>() : paraMap);
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	@Override
	public List<?> queryForList(String sql) throws LTSDataAccessException {
		return queryForList(sql, new Object[0]);
	}

	// ---------- live result sets

	@Override
	public DBResultSet executeQuery(String sql, Object[] params, boolean cursor) throws LTSDataAccessException {
		// The default is a forward-only, read-only result set.
		return executeQuery(sql, params, cursor, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * A live result set on a connection of the data source; closing the DBResultSet hands the
	 * connection back. With cursor set, the total row count is counted first.
	 */
	@Override
	public DBResultSet executeQuery(String sql, Object[] params, boolean cursor, int resultSetType,
			int resultSetConcurrency) throws LTSDataAccessException {
		Object[] values = (params == null) ? new Object[0] : params;
		// Stays 0 when cursor is false.
		int total = 0;
		try {
			// The count runs before this method takes a connection, so a failed count leaves
			// nothing to release.
			if (cursor) {
				Integer count = jdbcTemplate.queryForObject(countSql(sql), Integer.class, values);
				total = (count == null) ? 0 : count;
			}
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
		// Inside a Spring transaction on this data source, this is the transaction's own
		// connection, so the query sees that transaction's uncommitted work.
		Connection con = DataSourceUtils.getConnection(dataSource);
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql, resultSetType, resultSetConcurrency);
			for (int i = 0; i < values.length; i++) {
				// JDBC parameter indexes start at 1.
				ps.setObject(i + 1, values[i]);
			}
			// On success the statement and the connection stay open. The DBResultSet receives this
			// object along with the result set and the count.
			return DBResultSet.createDBResultSet(ps.executeQuery(), total, this);
		} catch (SQLException e) {
			// On failure the statement is closed and the connection handed back before the error
			// is thrown, because no DBResultSet exists to do it.
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException ignore) {
				// the first error is the one reported
			}
			releaseConnection(con);
			throw fail(sql, e);
		}
	}

	@Override
	public DBResultSet executeQuery(String sql, Map<String, Object> params, boolean cursor) throws LTSDataAccessException {
		return executeQuery(sql, params, cursor, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public DBResultSet executeQuery(String sql, Map<String, Object> params, boolean cursor, int resultSetType,
			int resultSetConcurrency) throws LTSDataAccessException {
		// Same named-to-positional rewrite as the paged query; a null map acts as an empty one.
		ParsedSql parsed = NamedParameterUtils.parseSqlStatement(sql);
		MapSqlParameterSource source = new MapSqlParameterSource(params == null ? new HashMap<String, Object>() : params);
		return executeQuery(NamedParameterUtils.substituteNamedParameters(parsed, source),
				NamedParameterUtils.buildValueArray(parsed, source, null), cursor, resultSetType, resultSetConcurrency);
	}

	@Override
	public DBResultSet executeQuery(String sql, boolean cursor) throws LTSDataAccessException {
		return executeQuery(sql, new Object[0], cursor);
	}

	@Override
	public DBResultSet executeQuery(String sql, boolean cursor, int resultSetType, int resultSetConcurrency)
			throws LTSDataAccessException {
		return executeQuery(sql, new Object[0], cursor, resultSetType, resultSetConcurrency);
	}

	// ---------- callbacks

	@Override
	public void queryForCallBack(String sql, Object[] paramCol, ResultSetCallBack filter) throws LTSDataAccessException {
		try {
			// The cast selects JdbcTemplate's ResultSetExtractor overload. The callback gets the
			// whole result set once, the template closes it afterwards, and the callback's return
			// value is dropped.
			jdbcTemplate.query(sql, (ResultSetExtractor<Object>) filter::callBack, paramCol == null ? new Object[0] : paramCol);
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	@Override
	public void queryForCallBack(String sql, Map<String, Object> paraMap, ResultSetCallBack filter)
			throws LTSDataAccessException {
		try {
			// Named form of the same callback run; a null map means no named parameters.
			namedTemplate.query(sql, paraMap == null ? new HashMap<String, Object>() : paraMap,
					(ResultSetExtractor<Object>) filter::callBack);
		} catch (DataAccessException e) {
			throw fail(sql, e);
		}
	}

	@Override
	public void queryForCallBack(String sql, ResultSetCallBack filter) throws LTSDataAccessException {
		queryForCallBack(sql, new Object[0], filter);
	}
}
