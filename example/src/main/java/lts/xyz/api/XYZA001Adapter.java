/*
 * Reads the CODE values of XYZT001 in order from ds_LTX_FDCA when start runs, and returns that
 * list from getReturnObject. Because the bean is prototype-scoped, each adapter instance holds its
 * own result.
 */
package lts.xyz.api;

import gov.norvora.framework.api.impl.AbstractAdapter;
import gov.norvora.framework.core.dao.Query;

import java.util.List;

import lts.global.core.dao.LTSDaoFactory;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The example's API adapter: reads the codes of XYZT001.
 */
@Component("xyzA001Adapter")
@Scope("prototype")
public class XYZA001Adapter extends AbstractAdapter {

	/**
	 * This stays null until start has run.
	 */
	private List<?> rows;

	@Override
	public boolean start() throws Exception {
		rows = LTSDaoFactory.getDaoFactory().createDao("ds_LTX_FDCA")
				.queryForDBResultList(Query.createQuery().setSql("select CODE from XYZT001 order by CODE")).getDataList();
		return true;
	}

	@Override
	public Object getReturnObject() {
		return rows;
	}
}
