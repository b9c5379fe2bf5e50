/*
 * DBResultSet wrapping a JDBC ResultSet and its DataAccess. The second constructor also passes a
 * total count to the parent, and both may throw SQLException.
 */
package gov.norvora.framework.core.dao.impl;

import gov.norvora.framework.core.dao.DBResultSet;
import gov.norvora.framework.core.dao.DataAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryResultSetImpl extends DBResultSet {

	public QueryResultSetImpl(ResultSet rs, DataAccess da) throws SQLException {
		super(rs, da);
	}

	public QueryResultSetImpl(ResultSet rs, int totalCount, DataAccess da)
			throws SQLException {
		super(rs, totalCount, da);
	}

}
