/*
 * Wraps a live JDBC ResultSet together with its statement, its connection and the DataAccess that
 * supplied the connection. A caller can walk the rows and then release everything with one close
 * call. Most methods forward straight to the ResultSet. getString and getNString turn SQL NULL
 * into an empty string and getBigDecimal turns it into zero, while the primitive getters keep
 * JDBC's rule of returning 0 or false. The connection stays held from construction until close, so
 * every instance must be closed, best in a finally block, or the connection is never handed back.
 */
package gov.norvora.framework.core.dao;

import gov.norvora.framework.core.dao.impl.QueryResultSetImpl;
import gov.norvora.framework.core.log.LoggerUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;

public abstract class DBResultSet {
	
	/**
	 * Kept only so close can hand the connection back through the same DataAccess that supplied
	 * it.
	 */
	private DataAccess _da;
	private ResultSet _rs;
	/**
	 * Taken from the ResultSet at construction, so close can still reach the statement and
	 * connection later.
	 */
	private Statement _stmt;
	private Connection _conn;
	/**
	 * Stays 0 when the two-argument constructor is used. It is passed in by the caller, never
	 * counted from the rows.
	 */
	private int totalCount;

	protected DBResultSet(ResultSet rs, DataAccess da) throws SQLException {
		_da = da;
		_rs = rs;
		// JDBC returns null here for a result set not produced by a Statement, such as a metadata
		// result. The next line would then throw NullPointerException, so both constructors need a
		// statement-backed ResultSet.
		_stmt = rs.getStatement();
		_conn = _stmt.getConnection();
		LoggerUtil.debug(getClass(), " ##### Create DBResultSet(" + this.hashCode() + "): conn(" + _stmt.getConnection().hashCode() + ") " + _stmt.getConnection() + " ..." );
	}	

	protected DBResultSet(ResultSet rs, int totalCount, DataAccess da) throws SQLException {
		this.totalCount = totalCount;
		_da = da;
		_rs = rs;
		_stmt = rs.getStatement();
		_conn = _stmt.getConnection();
		LoggerUtil.debug(getClass(), " ##### Create DBResultSet(" + this.hashCode() + "): conn(" + _stmt.getConnection().hashCode() + ") " + _stmt.getConnection() + " ..." );		
	}

	/**
	 * Callers receive a QueryResultSetImpl carrying the given total count.
	 */
	public static DBResultSet createDBResultSet(ResultSet rs, int totalCount, DataAccess da) throws SQLException {
		return new QueryResultSetImpl(rs, totalCount, da);
	}

	/**
	 * Closes in order: result set, then statement, then hands the connection back through the
	 * DataAccess, each step even when an earlier one throws. A second call throws because the
	 * fields are already null.
	 */
	public void close() throws SQLException {
		// If more than one step throws, the exception from the later finally replaces the earlier
		// one, so only the last failure reaches the caller.
		try {
			_rs.close();
		} finally {
			try {
				_stmt.close();
			} finally {
				_da.releaseConnection(_conn);
			}
		}
		// The fields are cleared only when every close step succeeds. After a failure they still
		// point at the closed objects.
		this._rs = null;
		this._stmt = null;
		this._conn = null;
		this._da = null;
	}

	/**
	 * Like first, last, previous and relative, this needs a scrollable result set. On a
	 * forward-only one the driver throws SQLException.
	 */
	public boolean absolute(int row) throws SQLException {
		return _rs.absolute(row);
	}

	public void afterLast() throws SQLException {
		_rs.afterLast();
	}

	public void beforeFirst() throws SQLException {
		_rs.beforeFirst();
	}

	public int findColumn(String columnLabel) throws SQLException {
		return _rs.findColumn(columnLabel);
	}

	public boolean first() throws SQLException {
		return _rs.first();
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		// SQL NULL becomes a new BigDecimal of 0, so a NULL and a stored zero look the same to the
		// caller. A non-null column is read twice.
		return (_rs.getBigDecimal(columnIndex)==null)?new BigDecimal("0"):_rs.getBigDecimal(columnIndex);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return (_rs.getBigDecimal(columnLabel)==null)?new BigDecimal("0"):_rs.getBigDecimal(columnLabel);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return _rs.getBoolean(columnIndex);
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return _rs.getBoolean(columnLabel);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return _rs.getByte(columnIndex);
	}

	public byte getByte(String columnLabel) throws SQLException {
		return _rs.getByte(columnLabel);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return _rs.getBytes(columnIndex);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return _rs.getBytes(columnLabel);
	}

	public int getConcurrency() throws SQLException {
		return _rs.getConcurrency();
	}

	public String getCursorName() throws SQLException {
		return _rs.getCursorName();
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar supplies the time zone used to build the date when the database value
		// carries none.
		return _rs.getDate(columnIndex, cal);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return _rs.getDate(columnIndex);
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return _rs.getDate(columnLabel, cal);
	}

	public Date getDate(String columnLabel) throws SQLException {
		return _rs.getDate(columnLabel);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return _rs.getDouble(columnIndex);
	}

	public double getDouble(String columnLabel) throws SQLException {
		return _rs.getDouble(columnLabel);
	}

	public int getFetchDirection() throws SQLException {
		return _rs.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return _rs.getFetchSize();
	}

	public float getFloat(int columnIndex) throws SQLException {
		return _rs.getFloat(columnIndex);
	}

	public float getFloat(String columnLabel) throws SQLException {
		return _rs.getFloat(columnLabel);
	}

	public int getHoldability() throws SQLException {
		return _rs.getHoldability();
	}

	public int getInt(int columnIndex) throws SQLException {
		// Per JDBC, SQL NULL comes back as 0, so the return value alone cannot tell NULL from a
		// stored 0.
		return _rs.getInt(columnIndex);
	}

	public int getInt(String columnLabel) throws SQLException {
		return _rs.getInt(columnLabel);
	}

	public long getLong(int columnIndex) throws SQLException {
		return _rs.getLong(columnIndex);
	}

	public long getLong(String columnLabel) throws SQLException {
		return _rs.getLong(columnLabel);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return _rs.getMetaData();
	}

	public String getNString(int columnIndex) throws SQLException {
		// SQL NULL becomes "", so an empty stored string and NULL look the same. A non-null column
		// is read twice.
		return (_rs.getNString(columnIndex)==null)?"":_rs.getNString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return (_rs.getNString(columnLabel)==null)?"":_rs.getNString(columnLabel);
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> typeMap) throws SQLException {
		return _rs.getObject(columnIndex, typeMap);
	}

	public Object getObject(int columnIndex) throws SQLException {
		return _rs.getObject(columnIndex);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> typeMap) throws SQLException {
		return _rs.getObject(columnLabel, typeMap);
	}

	public Object getObject(String columnLabel) throws SQLException {
		return _rs.getObject(columnLabel);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return _rs.getRef(columnIndex);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return _rs.getRef(columnLabel);
	}

	public int getRow() throws SQLException {
		return _rs.getRow();
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		return _rs.getRowId(columnIndex);
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return _rs.getRowId(columnLabel);
	}

	public short getShort(int columnIndex) throws SQLException {
		return _rs.getShort(columnIndex);
	}

	public short getShort(String columnLabel) throws SQLException {
		return _rs.getShort(columnLabel);
	}

	public String getString(int columnIndex) throws SQLException {
		// Same NULL-to-empty rule as getNString. For example, a NULL NAME column yields "" instead
		// of null, so callers can skip null checks.
		return (_rs.getString(columnIndex)==null)?"":_rs.getString(columnIndex);
	}

	public String getString(String columnLabel) throws SQLException {
		return (_rs.getString(columnLabel)==null)?"":_rs.getString(columnLabel);
	}

	public int getType() throws SQLException {
		return _rs.getType();
	}

	public SQLWarning getWarnings() throws SQLException {
		return _rs.getWarnings();
	}

	public void insertRow() throws SQLException {
		// Follows JDBC rules: it only works on an updatable result set positioned on the insert
		// row, and otherwise throws SQLException.
		_rs.insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		return _rs.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		return _rs.isBeforeFirst();
	}

	public boolean isFirst() throws SQLException {
		return _rs.isFirst();
	}

	public boolean isLast() throws SQLException {
		return _rs.isLast();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Asks the underlying ResultSet, not this wrapper, which implements no JDBC interface.
		return _rs.isWrapperFor(iface);
	}

	public boolean last() throws SQLException {
		return _rs.last();
	}

	public boolean next() throws SQLException {
		// The cursor starts before the first row, so next must be called before any getter. It
		// returns false once the rows run out.
		return _rs.next();
	}

	public boolean previous() throws SQLException {
		return _rs.previous();
	}

	public void refreshRow() throws SQLException {
		_rs.refreshRow();
	}

	public boolean relative(int rows) throws SQLException {
		return _rs.relative(rows);
	}

	public void setFetchDirection(int direction) throws SQLException {
		_rs.setFetchDirection(direction);
	}

	public void setFetchSize(int rows) throws SQLException {
		// A hint for how many rows the driver fetches per round trip. 0 lets the driver choose.
		_rs.setFetchSize(rows);
	}

	public int getColumnCount() throws SQLException {
		// Fetches metadata on each call. Column indexes start at 1, so getColumnName(1) names the
		// first column.
		return _rs.getMetaData().getColumnCount();
	}

	public String getColumnName(int index) throws SQLException {
		return _rs.getMetaData().getColumnName(index);
	}

	public int getTotalCount() {
		return totalCount;
	}
	
}
