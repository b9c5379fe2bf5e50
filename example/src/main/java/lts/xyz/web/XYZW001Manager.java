package lts.xyz.web;

import gov.norvora.framework.core.dao.Query;
import gov.norvora.framework.web.manager.impl.AbstractWebManager;

import java.util.HashMap;
import java.util.Map;

import lts.global.core.dao.LTSDaoFactory;

import org.springframework.stereotype.Component;

/**
 * The example's web manager, reached with invokeMag=xyzW001Manager&amp;command=summary.
 */
@Component("xyzW001Manager")
public class XYZW001Manager extends AbstractWebManager {

	@Override
	public String getSystemCd() {
		return "XYZ";
	}

	/**
	 * How many XYZT001 rows there are, with the NAME that was asked about.
	 */
	public Map<String, Object> summary(Map<String, Object> params) {
		// count(*) is aliased TOTAL so the map key read below is TOTAL.
		Map<?, ?> count = LTSDaoFactory.getDaoFactory().createDao("ds_LTX_FDCA")
				.queryForMap(Query.createQuery().setSql("select count(*) TOTAL from XYZT001"));
		Map<String, Object> rtn = new HashMap<String, Object>();
		rtn.put("TOTAL", count.get("TOTAL"));
		// NAME is echoed back from the caller's parameters.
		rtn.put("NAME", params.get("NAME"));
		return rtn;
	}
}
