package gov.norvora.library.log.util;

import gov.norvora.library.env.ApEnv;

/**
 * Maps an org to its root org for the log context. The environment maps them with keys of the
 * form "&lt;sys&gt;.rootorgid.&lt;orgid&gt;"; an org with no mapping is its own root.
 */
public class DatatSourceMapUtil {

	public static String getRootOrgid(String sysCd, String orgid) {
		// String.valueOf keeps a null sysCd from throwing; it turns into the key prefix "null".
		String rootOrgid = ApEnv.get(String.valueOf(sysCd).toLowerCase() + ".rootorgid." + orgid);
		return rootOrgid == null ? orgid : rootOrgid;
	}
}
