package lts.global.core.dao;

import gov.norvora.framework.core.dao.Query;
import gov.norvora.framework.core.dao.impl.AbstractDao;
import gov.norvora.library.exception.LTSDataAccessException;

import java.sql.Connection;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * The DAO that applications and batch jobs use, bound to one data source.
 */
public class LTSDao extends AbstractDao {

	/**
	 * Each write delegates to AbstractDao and returns one affected-row count per statement; a
	 * single statement gives a one-element array, as DataAccessTest shows.
	 */
	@Override
	public int[] insert(Query query) throws LTSDataAccessException {
		return _insert(query);
	}

	@Override
	public int[] update(Query query) throws LTSDataAccessException {
		return _update(query);
	}

	@Override
	public int[] delete(Query query) throws LTSDataAccessException {
		return _delete(query);
	}

	/**
	 * A connection of this DAO's data source; inside a Spring transaction it is the transaction's
	 * own, so the caller must not close it.
	 */
	public Connection getConnection() {
		return DataSourceUtils.getConnection(getDataSource());
	}
}
