/*
 * Answers the XYZF001 commands on XYZT001. The query, add, edit, delete and page commands each
 * pass request fields as named parameters to a SQL id. Export writes the table to a temporary
 * exchange XML file and pushes it as a download. Report renders XYZR001 in a chosen format. Upload
 * moves the posted files into a folder named after the program. Adapter runs the example adapter
 * and reports its errors. Each handler gets a new DAO for ds_LTX_FDCA, and no request state is
 * kept between calls.
 */
package lts.xyz.web;

import gov.norvora.framework.api.BaseAdapter;
import gov.norvora.framework.core.dao.DBResultList;
import gov.norvora.framework.core.dao.Query;
import gov.norvora.framework.web.controller.impl.AbstractContorller;
import gov.norvora.framework.web.controller.impl.RequestBean;
import gov.norvora.framework.web.controller.impl.ResponseBean;
import gov.norvora.framework.web.support.UploadFile;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.jasper.ProcessReport;
import gov.norvora.library.util.ExchangeXml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import lts.global.core.dao.LTSDao;
import lts.global.core.dao.LTSDaoFactory;
import lts.xyz.api.XYZAdapterHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The example program XYZF001 over the table XYZT001: one public method a command
 * (/xyz/XYZF001/?command=...).
 */
@Controller
@RequestMapping("/xyz/XYZF001")
public class XYZF001Controller extends AbstractContorller {

	/**
	 * Every DAO in this controller is created for this data source name.
	 */
	private static final String DS_NAME = "ds_LTX_FDCA";

	@Autowired
	private XYZAdapterHelper adapterHelper;

	@Override
	public String getSystemCd() {
		return "XYZ";
	}

	@Override
	public String getProgramCd() {
		return "XYZF001";
	}

	/**
	 * A new DAO is created from the factory each time this is called, so no DAO is kept in a
	 * field.
	 */
	private LTSDao getDao() {
		return LTSDaoFactory.getDaoFactory().createDao(DS_NAME);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> fields(RequestBean req) {
		// The request map is copied, so handlers can add keys such as _criteria without touching
		// the request's own map.
		return new HashMap<String, Object>(req.getRequestMap());
	}

	private DBResultList queryRows(RequestBean req) {
		// All request fields, including paging parameters such as __PAGE_NO and __PAGE_SIZE,
		// become named parameters of the query.
		return getDao().queryForDBResultList(Query.createQuery().setSqlId("xyz.dao.XYZT001.query").setParamMap(fields(req)));
	}

	public void query(RequestBean req, ResponseBean resp, HttpServletResponse response) {
		DBResultList rows = queryRows(req);
		Map<String, Object> grid = new HashMap<String, Object>();
		// The client reads the rows under GRID_RESULT and the paging figures under PAGE_INFO.
		grid.put("GRID_RESULT", rows.getDataList());
		grid.put("PAGE_INFO", rows.getPageInfo());
		resp.setData(grid);
	}

	public void processAddSave(RequestBean req, ResponseBean resp, HttpServletResponse response) {
		getDao().insert(Query.createQuery().setSqlId("xyz.domain.XYZT001.insert").setParamMap(fields(req)));
	}

	public void processEditSave(RequestBean req, ResponseBean resp, HttpServletResponse response) {
		Map<String, Object> row = fields(req);
		// The CODE under _criteria picks the row to update, kept apart from the new column values
		// in the rest of the map.
		row.put("_criteria", Collections.singletonMap("CODE", req.getParameter("CODE")));
		getDao().update(Query.createQuery().setSqlId("xyz.domain.XYZT001.updateByPk").setParamMap(row));
	}

	public void processDelete(RequestBean req, ResponseBean resp, HttpServletResponse response) {
		Map<String, Object> row = new HashMap<String, Object>();
		// A delete needs only the key, so no other field is passed on.
		row.put("_criteria", Collections.singletonMap("CODE", req.getParameter("CODE")));
		getDao().delete(Query.createQuery().setSqlId("xyz.domain.XYZT001.deleteByPk").setParamMap(row));
	}

	public void export(RequestBean req, ResponseBean resp, HttpServletResponse response) throws Exception {
		// The return type is set to DOWNLOAD, and the file is then written straight to the servlet
		// response.
		resp.setReturnType(ResponseBean.ReturnType.DOWNLOAD);
		// The temporary file is removed when the JVM exits, not after the download.
		File xml = File.createTempFile("XYZT001-", ".xml");
		xml.deleteOnExit();
		ExchangeXml.createExchangeXml().genExportXML(xml, getDao(), "select * from XYZT001 order by CODE", "FDCA", "XYZT001", "I");
		pushToClient(response, xml, "XYZT001.xml", false);
	}

	public void report(RequestBean req, ResponseBean resp, HttpServletResponse response) throws Exception {
		resp.setReturnType(ResponseBean.ReturnType.WEB_REPORT);
		ProcessReport report = new ProcessReport();
		String type = req.getParameter("type");
		// type is matched without regard to case: "csv" gives CSV, while a missing or unknown type
		// falls through to PDF.
		int format = "HTML".equalsIgnoreCase(type) ? report.HTML : "XLS".equalsIgnoreCase(type) ? report.XLS
				: "CSV".equalsIgnoreCase(type) ? report.CSV : report.PDF;
		List<?> rows = getDao().queryForDBResultList(Query.createQuery()
				.setSql("select CODE, NAME, AMOUNT from XYZT001 where CODE like ? order by CODE")
				.setParamObjs(new Object[] { req.getParameter("CODE") == null ? "%" : req.getParameter("CODE") })).getDataList();
		report.doWebReport(response, format, "XYZR001", new HashMap<String, Object>(), rows);
	}

	public void upload(RequestBean req, ResponseBean resp, HttpServletResponse response) {
		// Uploads go under the upload.temp.path setting, into a subfolder named XYZF001.
		File folder = new File(ApEnv.get("upload.temp.path"), getProgramCd());
		List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
		// Every file of every multipart field is moved and listed, not only the first one.
		for (List<UploadFile> files : req.getMultiFileMap().values()) {
			for (UploadFile file : files) {
				file.moveFileToDirectory(folder, true);
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("name", file.getOrgName());
				info.put("size", file.getRowSize());
				saved.add(info);
			}
		}
		resp.setData(saved);
	}

	public void page(RequestBean req, ResponseBean resp, HttpServletResponse response) {
		resp.setData(queryRows(req).getDataList());
		// The rows go to the JSP as data, and the response forwards to the page instead of
		// answering JSON.
		resp.setReturnType(ResponseBean.ReturnType.SERVER_FORWARD_PAGE);
		resp.setReturnPage("/WEB-INF/jsp/xyz/XYZF001.jsp");
	}

	public void adapter(RequestBean req, ResponseBean resp, HttpServletResponse response) {
		BaseAdapter adapter = adapterHelper.run(BaseAdapter.SOURCE.WEB);
		Map<String, Object> result = new HashMap<String, Object>();
		// started is true only when the adapter's error list is empty.
		result.put("started", adapter.getErrorList().isEmpty());
		result.put("errors", adapter.getErrorList());
		result.put("rows", adapter.getReturnObject());
		resp.setData(result);
	}
}
