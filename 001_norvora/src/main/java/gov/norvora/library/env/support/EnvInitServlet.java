/*
 * Sets up application-wide state when the servlet container calls init, in five stages run in
 * order, each in its own try block so that an exception in one of the first four is logged and the
 * next stage still runs. The first stage loads the properties file named by the configLocation
 * init parameter into ApEnv and records the web root path. The later stages read their locations
 * from ApEnv keys: dd.loader.location for uidd JSON files handed to DDManager,
 * phrase.loader.properties for the Phrase loader, and message.loader.location for properties files
 * handed to MessageManager. The last stage prints memory figures to standard output.
 */
package gov.norvora.library.env.support;

import com.acer.dd.DDManager;
import com.acer.dd.impl.DDJsonLoaderImpl;

import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.core.util.TimeCost;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.env.EnvLoader4Properties;
import gov.norvora.library.message.FdcWebMessageLoader;
import gov.norvora.library.message.MessageManager;
import gov.norvora.library.phrase.FdcPhraseLoader;
import gov.norvora.library.phrase.Phrase;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

/**
 * 環境變數初始化的Servlet
 */
public class EnvInitServlet extends HttpServlet {

	private static final long serialVersionUID = 3010861733455322486L;

	public void init(ServletConfig config) {

		TimeCost _tc = TimeCost.createTimeCost();
		/* Init ApEnv */
		LoggerUtil.info(getClass(), " ### [EnvInitServlet]start init ... ### ");
		try {
			String configLocation = config.getInitParameter("configLocation");
			// init only sets the execute type and the _executeType replace item, so it can run
			// before any configuration exists; put below needs the configuration that loadEnv
			// installs, so these steps must keep this order.
			ApEnv.init(ApEnv.ExecuteType.WEB);
			// configLocation is a path inside the web application, turned into a URL by the
			// servlet context before the properties are parsed.
			ApEnv.loadEnv(new EnvLoader4Properties(config.getServletContext().getResource(configLocation)));
			ApEnv.put(ApEnv.KEY_WEB_REALPATH_ROOT, config.getServletContext().getRealPath(""));
			ApEnv.setApContextPath(config.getServletContext().getRealPath(""));
			LoggerUtil.info(getClass(), " ### [EnvInitServlet]finish init. cost[" + _tc.getCostWithCurrent() + "]ms. ### ");
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtil.error(getClass(), " ### [EnvInitServlet]init fail! ### ", e);
		}

		/* DD domain init */
		LoggerUtil.info(getClass(), " ### [EnvInitServlet.DD]start init ... ### ");
		try {
			// Every later stage reads ApEnv, so if no configuration was ever loaded these reads
			// throw and each stage just logs its own failure.
			String ddConfigLocation = ApEnv.get("dd.loader.location");
			LoggerUtil.debug(getClass(), " ### [EnvInitServlet.DD]check init - parameter : [ddConfigLocation]=[" + ddConfigLocation + "] ### ");
			String realPathStr = config.getServletContext().getRealPath(ddConfigLocation);
			if (ddConfigLocation != null) {
				File realPath = new File(realPathStr + File.separatorChar);
				LoggerUtil.debug(getClass(), " ### [EnvInitServlet.DD]check init - parameter : [realPath]=[" + realPath + "] ### ");
				LoggerUtil.debug(getClass(), " ### [EnvInitServlet.DD]load DDField(uidd_xxx.json) ... ### ");
				File[] dds = realPath.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						// String.matches must match the whole name, so exactly three letters must
						// follow uidd_ before anything else: "uidd_abc.json" and
						// "x_uidd_abcd.json" pass, while "uidd_ab.json" does not.
						return name.matches(".*uidd_[a-zA-Z]{3}.*json");
					}
				});
				// listFiles returns null when the path is not a readable directory; both that case
				// and an empty result are only logged.
				if (dds == null || dds.length <= 0) {
					LoggerUtil.info(getClass(), " ### [EnvInitServlet.DD]uidd_xxx.json not found. ### ");
				} else {
					for (File ddFile : dds) {
						LoggerUtil.info(getClass(), " ### [EnvInitServlet.DD] load uidd file : " + ddFile + " ... ### ");
						// Each file is loaded into the shared DDManager instance, in whatever
						// order listFiles returned them.
						DDManager.getInstance().loadDDField(new DDJsonLoaderImpl(ddFile));
					}
				}
			} else {
				LoggerUtil.info(getClass(), " ### [EnvInitServlet.DD] ddConfigLocation is null, skip pre load. ### ");
			}
			LoggerUtil.info(getClass(), " ### [EnvInitServlet.DD] info : " + DDManager.getInstance() + " ### ");
			LoggerUtil.info(getClass(), " ### [EnvInitServlet.DD]finish init. cost[" + _tc.getCostWithCurrent() + "]ms. ### ");
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtil.error(getClass(), " ### [EnvInitServlet.DD]init fail! ### ", e);
		}

		/* Phrase Init */
		LoggerUtil.info(getClass(), " ### [EnvInitServlet.Phrase]start init ... ### ");
		try {
			Properties p = new Properties();
			// The resource path comes from ApEnv; if the resource is missing the stream is null,
			// load throws and the catch below logs it, while try-with-resources closes the stream
			// in every other case.
			try (InputStream in = config.getServletContext().getResourceAsStream(ApEnv.get("phrase.loader.properties"))) {
				p.load(in);
			}
			FdcPhraseLoader loader = new FdcPhraseLoader(p);
			Phrase.getInstance().load(loader);
			loader = null;
			LoggerUtil.info(getClass(), " ### [EnvInitServlet.Phrase] info : " + Phrase.getInstance() + " ### ");
			LoggerUtil.info(getClass(), " ### [EnvInitServlet.Phrase]finish init. cost[" + _tc.getCostWithCurrent() + "]ms. ### ");
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtil.error(getClass(), " ### [EnvInitServlet.Phrase]init fail! ### ", e);
		}
		LoggerUtil.info(getClass(), " ### [EnvInitServlet.Message]start init ... ### ");
		try {

			String messageLocation = ApEnv.get("message.loader.location");
			// CRLF is replaced first so that it becomes one space, for example "a\r\nb" gives "a
			// b" and not "a  b"; this lets the configured value be split over lines.
			messageLocation = messageLocation.replaceAll("\r\n", " ");
			messageLocation = messageLocation.replaceAll("\r", " ");
			messageLocation = messageLocation.replaceAll("\n", " ");
			messageLocation = messageLocation.replaceAll("\t", " ");

			// A relative location is resolved against the process working directory, not the web
			// root.
			File f = new File(messageLocation);
			if (!f.exists()) {
				LoggerUtil.error(getClass(), " ### [EnvInitServlet.Message] Message folder(" + f.getAbsolutePath() + ") is not exist, so by pass ### ");
				// Returning ends init here, so the memory report below is skipped as well.
				return;
			}
			File[] actFiles = f.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					if (name.toLowerCase().endsWith("properties")) {
						return true;
					} else {
						return false;
					}
				}
			});

			/* load every non-empty properties file in the message folder */
			for (File messageFile : actFiles) {
				// Zero-length files are skipped and never handed to MessageManager.
				if (messageFile != null && messageFile.length() > 0) {
					LoggerUtil.info(getClass(), " ### [EnvInitServlet.Message] load ..., properties = [" + messageFile + "] ### ");
					MessageManager.getInstance().loadMessage(new FdcWebMessageLoader(messageFile.getAbsolutePath()));
				}
			}
			LoggerUtil.info(getClass(), " ### [EnvInitServlet.Message]finish init. cost[" + _tc.getCostWithCurrent() + "]ms. ### ");
		} catch (Exception e) {
			e.printStackTrace();
			LoggerUtil.error(getClass(), " ### [EnvInitServlet.Message]init fail! ### ", e);
		}

		/* memory info */
		try {
			// Prints the maximum and free heap, then free heap after two collections one second
			// apart; any Throwable is swallowed so this report can never disturb startup.
			Runtime rt = Runtime.getRuntime();
			long maxMemory = rt.maxMemory();
			System.out.println(maxMemory);

			long freeMemory = rt.freeMemory();
			System.out.println(freeMemory);

			rt.gc();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			rt.gc();
			long freeMemoryAfterGc = rt.freeMemory();
			System.out.println(freeMemoryAfterGc);

			long usedMemory = rt.maxMemory() - rt.freeMemory();
			System.out.println(usedMemory);

		} catch (Throwable ignore) {
		}

	}
}
