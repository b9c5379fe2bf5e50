package lts.xyz.batch;

import gov.norvora.framework.batch.impl.AbstractBatchManager;
import gov.norvora.framework.core.dao.Query;
import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.jasper.ProcessReport;
import gov.norvora.library.util.ExchangeXml;
import gov.norvora.library.util.ExchangeXmlImportCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import lts.global.core.dao.LTSDao;
import lts.global.core.dao.support.LTSDaoAdviceTarget;

import org.apache.commons.lang.StringUtils;

/**
 * The example batch XYZB001: imports the XML file of the job parameter IN_FILE (the form the web
 * export gives) into XYZT001, then saves the CSV report of XYZT001's rows to OUT_FILE.
 */
public class XYZB001 extends AbstractBatchManager implements LTSDaoAdviceTarget {

	/**
	 * Set through setDao before doJob uses it.
	 */
	private LTSDao dao;

	/**
	 * @param args the job sequence number, then the data source name
	 */
	public XYZB001(String progCd, String[] args) {
		super(progCd, args);
	}

	@Override
	public String getSystemCd() {
		return "XYZ";
	}

	@Override
	public void setDao(LTSDao dao) {
		this.dao = dao;
	}

	@Override
	public boolean validate() {
		// Both file parameters must be non-blank; otherwise the job fails before anything is
		// imported.
		return StringUtils.isNotBlank(getJobParamater().get("IN_FILE"))
				&& StringUtils.isNotBlank(getJobParamater().get("OUT_FILE"));
	}

	@Override
	public int doJob() {
		try {
			// Import comes first, so the report below shows the table with the file's rows in it.
			ExchangeXml.createExchangeXml().readXmlToTable(new File(getJobParamater().get("IN_FILE")), "FDCA",
					new ExchangeXmlImportCallBack(dao));
			List<?> rows = dao.queryForDBResultList(Query.createQuery()
					.setSql("select CODE, NAME, AMOUNT from XYZT001 order by CODE")).getDataList();
			// Made absolute so getParent is not null for a bare name: "out.csv" becomes "<working
			// dir>/out.csv".
			File out = new File(getJobParamater().get("OUT_FILE")).getAbsoluteFile();
			ProcessReport report = new ProcessReport();
			report.doBatchReport(report.CSV, "XYZR001", out.getParent(), out.getName(), new HashMap<String, Object>(), rows);
			return 0;
		} catch (Exception e) {
			// Any failure, such as a missing IN_FILE, is rethrown wrapped, and no report is
			// written.
			throw new LTSDefineException(e);
		}
	}
}
