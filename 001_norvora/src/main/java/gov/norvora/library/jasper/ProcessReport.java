/*
 * Fills one or more compiled JasperReports templates with bean lists and exports them all through
 * one exporter, either into an HTTP response or into a file. Every public doWebReport and
 * doBatchReport overload wraps its arguments into parallel arrays and ends in doReport, which
 * checks the arrays, picks the exporter and content type from the numeric type, points the
 * exporter at the target chosen by outputMode and saveFilename, fills each template from the
 * classpath directory in ApEnv key report.jasper.classpath, exports, and writes audit entries.
 * outputMode, saveFilename and the web parameters live on the instance and persist across calls,
 * so output setters must be called before a web report, and a reused instance carries them into
 * the next report.
 */
package gov.norvora.library.jasper;

import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.framework.web.support.Message;
import gov.norvora.framework.web.support.MessageAppender;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.log.LTSLog;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

import org.apache.log4j.Logger;

public class ProcessReport {
	public static enum OutputMode {
		DOWNLOAD, SHOWONLINE, SAVE
	}

	public static enum WebParameter {
		NoDataMessage, SaveOkMessage
	}

	private static enum ReportTarget {
		WEB, BATCH
	}

	/**
	 * Codes for the type argument; doReport compares against these instance fields, so any other
	 * number ends in the unsupported-format exception, rethrown as LTSS007.
	 */
	public int PDF = 1;
	public int HTML = 2;
	public int XLS = 3;
	public int CSV = 4;

	private final String DEFAULT_CHARSET_ENCODING = "UTF-8";
	private LTSLog mLogger = LTSLog.getLogger();

	private OutputMode outputMode = null;
	private String saveFilename = null;
	/**
	 * Both keys start as Boolean.TRUE from the constructor; doReport tests them with ==
	 * Boolean.TRUE, so storing Boolean.FALSE, null or any non-Boolean value switches that message
	 * off.
	 */
	private Map<WebParameter, Object> webParameter = new HashMap<WebParameter, Object>();

	public void setOutputAsDownload() {
		outputMode = OutputMode.DOWNLOAD;
		// With no name, doReport derives one from the first template name and the type, and stores
		// it for later calls.
		saveFilename = null;
	}

	public void setOutputAsDownload(String saveFilename) {
		outputMode = OutputMode.DOWNLOAD;
		this.saveFilename = saveFilename;
	}

	public void setOutputAsShowOnline() {
		outputMode = OutputMode.SHOWONLINE;
	}

	public void setOutputAsSave(String saveFilename) {
		outputMode = OutputMode.SAVE;
		this.saveFilename = saveFilename;
	}

	public void setWebParameter(WebParameter key, Object value) {
		webParameter.put(key, value);
	}

	public Object getWebParameter(WebParameter key) {
		return webParameter.get(key);
	}

	public ProcessReport() {
		setWebParameter(WebParameter.NoDataMessage, Boolean.TRUE);
		setWebParameter(WebParameter.SaveOkMessage, Boolean.TRUE);
	}

	/**
	 * for web
	 * 
	 * @param response
	 * @param type
	 * @param jasperName
	 * @param parameterMap
	 * @param dataList
	 * @throws Exception
	 */
	public void doWebReport(HttpServletResponse response, int type, String jasperName, Map parameterMap, List dataList) throws Exception {
		// Wraps the single template, map and list into one-element arrays; the null destination
		// leaves saveFilename as the output setters left it.
		doReport(ReportTarget.WEB, null, response, type, new String[] { jasperName }, new Map[] { parameterMap }, new List[] { dataList }, null);
	}

	/**
	 * for web with Exporter
	 * 
	 * @param exporter
	 * @param response
	 * @param type
	 * @param jasperName
	 * @param parameterMap
	 * @param dataList
	 * @throws Exception
	 */
	public void doWebReport(JRExporter exporter, HttpServletResponse response, int type, String jasperName, Map parameterMap, List dataList) throws Exception {
		doReport(ReportTarget.WEB, exporter, response, type, new String[] { jasperName }, new Map[] { parameterMap }, new List[] { dataList }, null);
	}

	/**
	 * for web
	 * 
	 * @param response
	 * @param type
	 * @param jasperNames
	 * @param parameterMaps
	 * @param dataLists
	 * @throws Exception
	 */
	public void doWebReport(HttpServletResponse response, int type, String[] jasperNames, Map[] parameterMaps, List[] dataLists) throws Exception {
		doReport(ReportTarget.WEB, null, response, type, jasperNames, parameterMaps, dataLists, null);
	}

	/**
	 * for batch
	 * 
	 * @param type
	 * @param jasperName
	 * @param parameterMap
	 * @param dataList
	 * @throws Exception
	 */
	public void doBatchReport(int type, String jasperName, Map parameterMap, List dataList) throws Exception {
		doBatchReport(type, jasperName, null, null, parameterMap, dataList);
	}

	/**
	 * for batch
	 * 
	 * @param type
	 * @param jasperName
	 * @param dstPath
	 * @param dstName
	 * @param parameterMap
	 * @param dataList
	 * @throws Exception
	 */
	public void doBatchReport(int type, String jasperName, String dstPath, String dstName, Map parameterMap, List dataList) throws Exception {
		// The destination joins dstPath and dstName with '/', so "/data/out" and "r1.pdf" give
		// "/data/out/r1.pdf"; when both are null, doReport keeps any name already in saveFilename
		// or derives one.
		doReport(ReportTarget.BATCH, null, null, type, new String[] { jasperName }, new Map[] { parameterMap }, new List[] { dataList },
				(dstPath == null && dstName == null) ? null : dstPath + "/" + dstName);
	}

	/**
	 * for batch with Exporter
	 * 
	 * @param exporter
	 * @param type
	 * @param jasperName
	 * @param dstPath
	 * @param dstName
	 * @param parameterMap
	 * @param dataList
	 * @throws Exception
	 */
	public void doBatchReport(JRExporter exporter, int type, String jasperName, String dstPath, String dstName, Map parameterMap, List dataList) throws Exception {
		doReport(ReportTarget.BATCH, exporter, null, type, new String[] { jasperName }, new Map[] { parameterMap }, new List[] { dataList },
				(dstPath == null && dstName == null) ? null : dstPath + "/" + dstName);
	}

	/**
	 * for batch
	 * 
	 * @param type
	 * @param jasperNames
	 * @param parameterMaps
	 * @param dataLists
	 * @throws Exception
	 */
	public void doBatchReport(int type, String[] jasperNames, Map[] parameterMaps, List[] dataLists) throws Exception {
		doReport(ReportTarget.BATCH, null, null, type, jasperNames, parameterMaps, dataLists, null);
	}

	private void doReport(ReportTarget reportTarget, JRExporter exporter, HttpServletResponse response, int type, String[] jasperNames, Map[] parameterMaps,
			List[] dataLists, String dstFilename) throws Exception {

		/* check parameters */
		if (jasperNames.length == 0 || parameterMaps.length == 0 || dataLists.length == 0) {
			throw new LTSDefineException("FRAMEWORK", "LTSS007", null, new String[] { "" });
		}
		// The arrays must have equal length because template n is filled with parameterMaps[n] and
		// dataLists[n]; two names with one map throws LTSS007.
		if (jasperNames.length != parameterMaps.length || parameterMaps.length != dataLists.length) {
			throw new LTSDefineException("FRAMEWORK", "LTSS007", null, new String[] { "" });
		}

		// Only web reports check for data, and only while NoDataMessage is on; lists [null, []]
		// count as no data, while [[], [x]] go on to export.
		if (reportTarget == ReportTarget.WEB && getWebParameter(WebParameter.NoDataMessage) == Boolean.TRUE) {
			boolean isNoData = true;
			for (List dataList : dataLists) {
				if (dataList != null && dataList.size() > 0) {
					isNoData = false;
					break;
				}
			}
			if (isNoData) {
				/* display no data message */
				MessageAppender.getMessageAppender().setStandard(Message.MsgStatus.INFO, "報表查無資料。");
				// Returning here writes nothing to the response and leaves outputMode and
				// saveFilename untouched.
				return;
			}
		}

		/* set output mode */
		if (reportTarget == ReportTarget.WEB) {
			// The default applies only when no output setter was called; a mode set by an earlier
			// call stays.
			if (outputMode == null) {
				outputMode = OutputMode.DOWNLOAD; /* default */
			}
		} else if (reportTarget == ReportTarget.BATCH) {
			// Batch output always goes to a file, and this stays on the instance; a destination
			// given by the caller replaces saveFilename, otherwise the existing or derived name is
			// used.
			outputMode = OutputMode.SAVE;
			if (dstFilename != null) {
				saveFilename = dstFilename;
			}
		}
		String rpttype = null;
		String contentType = null;
		JRExporter reportExporter = null;
		try {
			if (type == PDF) {
				rpttype = "PDF";
				reportExporter = exporter == null ? new JRPdfExporter() : exporter;
				contentType = "application/pdf;charset=" + DEFAULT_CHARSET_ENCODING;
			} else if (type == HTML) {
				rpttype = "HTM";
				reportExporter = exporter == null ? new JRHtmlExporter() : exporter;
				contentType = "text/html;charset=" + DEFAULT_CHARSET_ENCODING;
			} else if (type == XLS) {
				rpttype = "XLS";
				reportExporter = exporter == null ? new JRXlsExporter() : exporter;
				// XLS and CSV send the same content type; only the exporter differs.
				contentType = "application/vnd.excel;charset=" + DEFAULT_CHARSET_ENCODING;
			} else if (type == CSV) {
				rpttype = "CSV";
				reportExporter = exporter == null ? new JRCsvExporter() : exporter;
				contentType = "application/vnd.excel;charset=" + DEFAULT_CHARSET_ENCODING;
			} else {
				throw new LTSDefineException("unsupport format");
			}

			if (saveFilename == null) {
				// Example: first template "sales" with type PDF gives "sales.pdf"; HTML gives
				// ".htm" because rpttype is "HTM".
				saveFilename = jasperNames[0] + '.' + rpttype.toLowerCase();
			}

			switch (outputMode) {
			case DOWNLOAD:
				// The filename is URL-encoded for the header only; saveFilename keeps the plain name
				// for later calls.
				String encodedFilename = URLEncoder.encode(saveFilename, DEFAULT_CHARSET_ENCODING);
				response.setCharacterEncoding(DEFAULT_CHARSET_ENCODING);
				response.setContentType(contentType);
				// URLEncoder turns a space into '+', so "my report.pdf" is sent as
				// "my+report.pdf".
				response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedFilename + "\"");
				reportExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, response.getOutputStream());
				break;
			case SHOWONLINE:
				// No Content-Disposition header is set here, and saveFilename is not used.
				response.setCharacterEncoding(DEFAULT_CHARSET_ENCODING);
				response.setContentType(contentType);
				reportExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, response.getOutputStream());
				break;
			case SAVE:
				// Missing parent directories are created first; a bare file name has no parent and
				// is written relative to the working directory.
				File parentDir = new File(saveFilename).getParentFile();
				if (parentDir != null) {
					parentDir.mkdirs();
				}
				reportExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, saveFilename);
				break;
			}
			List jasperPrintList = new ArrayList();
			for (int n = 0; n < jasperNames.length; n++) {
				// For example "/reports" and "sales" give "/reports/sales.jasper";
				// Class.getResourceAsStream treats a path without a leading '/' as relative to
				// this class's package.
				String jasperResourceName = ApEnv.get("report.jasper.classpath") + "/" + jasperNames[n] + ".jasper";
				JRDataSource jrDataSource = new JRBeanCollectionDataSource(dataLists[n]);
				// Each template stream is closed right after its fill, before the next template is
				// read.
				try (InputStream jasperStream = this.getClass().getResourceAsStream(jasperResourceName)) {
					JasperPrint jasperPrint = JasperFillManager.fillReport(jasperStream, parameterMaps[n], jrDataSource);
					jasperPrintList.add(jasperPrint);
				}
			}
			// All filled prints go to the one exporter, so they come out as a single document in
			// array order.
			reportExporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
			if (reportTarget == ReportTarget.WEB) {
				// These HTML exporter parameters are set on every web export, whatever the type.
				reportExporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, "../servlets/image?image=");
				reportExporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);
			}
			if (reportTarget == ReportTarget.WEB) {
				// The audit entries name only the first template even when several are exported.
				mLogger.audit(FdcThreadHolder.getLogdata(), "CREATE_REPORT\t產製報表[啟動]\tPROCESS_PARAMS=[ReportType:" + rpttype + ",jasperName:"
						+ jasperNames[0] + "]");
				reportExporter.exportReport();
				mLogger.audit(FdcThreadHolder.getLogdata(), "CREATE_REPORT\t產製報表[結束]\tPROCESS_PARAMS=[ReportType:" + rpttype + ",jasperName:"
						+ jasperNames[0] + "]");
			} else if (reportTarget == ReportTarget.BATCH) {
				mLogger.audit(FdcThreadHolder.getLogdata(), "YCM_BATCH_GENERATE_REPORT\t產製批次報表[啟動]\tPROCESS_PARAMS=[ReportType:" + rpttype
						+ ",ReportName:" + jasperNames[0] + "]");
				reportExporter.exportReport();
				mLogger.audit(FdcThreadHolder.getLogdata(), "YCM_BATCH_GENERATE_REPORT\t產製批次報表[結束]\tPROCESS_PARAMS=[ReportType:" + rpttype
						+ ",ReportName:" + jasperNames[0] + "]");
			}
			// The success message is shown only for web reports saved to a file, and only while
			// SaveOkMessage is on.
			if (reportTarget == ReportTarget.WEB && getWebParameter(WebParameter.SaveOkMessage) == Boolean.TRUE && outputMode == OutputMode.SAVE) {
				MessageAppender.getMessageAppender().setStandard(Message.MsgStatus.INFO, "報表產生成功。");
			}
		} catch (Exception e) {
			// Every exception inside the try, including the unsupported-format one, is rethrown as
			// LTSS007 with the first template name as argument.
			throw new LTSDefineException("FRAMEWORK", "LTSS007", null, new String[] { jasperNames[0] }, e);
		}
	}

}
