package lts.global.core.dao.support;

import lts.global.core.dao.LTSDao;

/**
 * A batch manager or web manager that is handed the DAO of its data source before it runs.
 */
public interface LTSDaoAdviceTarget {

	public void setDao(LTSDao dao);
}
