package lts.global.core.dao;

import gov.norvora.framework.core.dao.DAOFactory;
import gov.norvora.framework.core.util.ApplicationContextSingleton;

/**
 * Builds LTSDao objects bound to a data source bean of the context in ApplicationContextSingleton.
 */
public class LTSDaoFactory extends DAOFactory {

	/**
	 * Created eagerly, so getDaoFactory never returns null.
	 */
	private static final LTSDaoFactory daoFactory = new LTSDaoFactory();

	public static LTSDaoFactory getDaoFactory() {
		return daoFactory;
	}

	/**
	 * @param dsType the name of the data source bean
	 */
	@Override
	public LTSDao createDao(String dsType) {
		LTSDao dao = new LTSDao();
		// ApplicationContextSingleton.init must have run first; the tests call it before creating
		// any DAO.
		dao.setApplicationContext(ApplicationContextSingleton.getInstance());
		dao.setDataSourceName(dsType);
		dao.setDataSource(getDatasource(dsType));
		return dao;
	}

	@Override
	public LTSDao createDao(String daoName, String dsType, String schemaName) {
		// daoName, schemaName and mapperConfig are ignored; every overload binds only to the
		// dsType bean.
		return createDao(dsType);
	}

	@Override
	public LTSDao createDao(String daoName, String dsType, String schemaName, String mapperConfig) {
		return createDao(dsType);
	}
}
