/*
 * Serves the messages held by MessageManager to browsers as a JavaScript snippet that assigns
 * them, as one JSON object, to the global _ltsMessage. The command reLoadAll instead reloads the
 * messages from the .properties files in the folder that init reads. GET and POST both run through
 * doPost. Failures in either branch are logged and not rethrown.
 */
package gov.norvora.library.message.support;

import com.google.gson.Gson;

import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.message.FdcWebMessageLoader;
import gov.norvora.library.message.MessageManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MesageServlet extends HttpServlet {

	private static final long serialVersionUID = 8826128830779145741L;

	private String messageLocation;
	
	/**
	 * Takes the message folder from the environment's message.loader.location, as EnvInitServlet
	 * does, so the environment must be loaded first.
	 */
	public void init(ServletConfig config) {
		messageLocation = ApEnv.get("message.loader.location");
	};

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		this.doPost(req, resp);
	}

	/**
	 * Shared by every instance; the script text below is produced only while this is null.
	 */
	private static volatile byte[] buff = null;

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String command = req.getParameter("command");
		req.getParameter("contentEncode");
		LoggerUtil.debug(this.getClass(), " ### [MessageServlet] do command ..., command=[" + command + "] ### ");

		try {

			// A reload writes no response body; it returns before the writer is used.
			if ("reLoadAll".equals(command)) {
				this.loadAll();
				return;
			}

			// Stays empty when buff is non-null, and the response body is then empty.
			String content = "";
			LoggerUtil.debug(this.getClass(), " ### [MessageServlet] check buff ...  ### ");
			if (buff == null) {
				synchronized (MesageServlet.class) {
					if (buff == null) {
						LoggerUtil.debug(this.getClass(), " ### [MessageServlet] create buff ...  ### ");
						Gson g = new Gson();
						String jsonContent = g.toJson(MessageManager.getInstance().getAllMessage());
						// The JSON object is embedded as a JavaScript literal; if evaluating it
						// throws, the page shows an alert with the error and _ltsMessage stays an
						// empty string.
						content =  "var _ltsMessage = '';"
					             + "try{"
				                 + "_ltsMessage = " + jsonContent + ";"
		                         + "}catch(e){"
		                         + "alert(\"訊息載入異常.\" + e);"
		                         + "}";
					    
					}
				}
			}
			
			resp.setCharacterEncoding("UTF-8");
			// Discards any body output already buffered before the header and script are written.
			resp.resetBuffer();
			resp.setHeader("Content-Type", "application/javascript;charset=UTF8");
			resp.getWriter().write(content);
			resp.getWriter().flush();
			resp.getWriter().close();

		} catch (Throwable e) {
			// A null message.loader.location makes loadAll throw, and that lands here too.
			LoggerUtil.error(this.getClass(), " ### [MessageServlet] do command fail! ### ", e);
		}

	}

	private void loadAll() throws Exception {

		// Turns line breaks and tabs into spaces so a path value split over lines forms one
		// string; for example "a\r\nb" becomes "a b".
		String configStr = messageLocation 
				.replaceAll("\r\n", " ")
				.replaceAll("\r", " ")
				.replaceAll("\n", " ")
				.replaceAll("\t", " ");
		
		File f = new File(configStr);

		if (f.exists() == false) {
			LoggerUtil.error(this.getClass(), " ### [MessageServlet] Message folder("+f.getAbsolutePath()+") is not exist, so by pass ### ");
			return;
		}
		File[] files = f
				.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						// Case-insensitive match on the name's ending, so "msg.PROPERTIES" passes,
						// and so does a name like "xproperties" with no dot.
						if (name.toLowerCase().endsWith("properties")) {
							return true;
						}
						return false;
					}
				});
		// Java fixes no order for listFiles, and each load overwrites earlier codes, so the text
		// kept for a code found in two files depends on that order.
		for (File properties : files) {
			if (properties == null || properties.length() <= 0) {
				continue;
			}
			LoggerUtil.error(this.getClass(), " ### [MessageServlet] load ..., properties = [" + properties + "] ### ");
			// Each file gets its own loader, and the manager merges that file's codes into a copy
			// of its map.
			MessageManager.getInstance().loadMessage(new FdcWebMessageLoader(properties.getAbsolutePath()));
		}
	}
}
