/*
 * Reloads phrases on request: init reads a properties resource whose path is looked up in ApEnv
 * under "phrase.loader.properties", and each GET or POST with command=reLoadAll builds a new
 * FdcPhraseLoader over those properties and hands it to the shared Phrase instance. Any other
 * command, or a missing one, is only logged as a warning.
 */
package gov.norvora.library.phrase.support;

import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.phrase.FdcPhraseLoader;
import gov.norvora.library.phrase.Phrase;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PhraseServlet extends HttpServlet{

	private static final long serialVersionUID = -1515053181628085500L;

	private String jndiPrefix;
	private String dsPrefix;

	private Properties propertiesFile;
	
	/**
	 * Loads the phrase loader's properties (phrase.loader.properties) as EnvInitServlet does;
	 * super.init is never called, so getServletConfig stays null.
	 */
	public void init(ServletConfig config) {
		// Created before the load so the field is not null after init, even when the resource is
		// missing and load throws on the null stream.
		propertiesFile = new Properties();
		try {
			propertiesFile.load(config.getServletContext().getResourceAsStream(ApEnv.get("phrase.loader.properties")));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), " ### [PhraseServlet] init fail! ### ", e);
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET is routed to the same handler, so a reload can be triggered from a plain URL as well
		// as a form post.
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String command=req.getParameter("command");
		LoggerUtil.debug(this.getClass()," ### [PhraseServlet] do command ..., command=["+command+"] ### ");
		
		try {
			
			if( "reLoadAll".equals(command) ){
				this.loadAll();
			}
			else{
				LoggerUtil.warn(this.getClass()," ### [PhraseServlet] unsupport command. ### ");
			}
			
		} catch (Throwable e) {
			LoggerUtil.error(this.getClass(), " ### [PhraseServlet] do command fail! ### ", e);
		}
	}
	
	private void loadAll() throws Exception{
		Phrase phrase = Phrase.getInstance();
		// The properties were read once in init, so edits to that resource after startup are not
		// seen by a reload.
		phrase.load(new FdcPhraseLoader(propertiesFile));
	}
	

}
