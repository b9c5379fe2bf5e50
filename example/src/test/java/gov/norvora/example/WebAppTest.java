/*
 * Starts the example's web app in an embedded Jetty, with the example's webapp folder layered over
 * the framework's META-INF/resources. It then calls the app over HTTP: XYZF001 commands, the web
 * manager, downloads, an upload, the decorated JSP page and the message and phrase servlets. The
 * server, base URL and HTTP client are static; they are set up once for all tests and stopped at
 * the end. The tests share one database and rely on seeded rows such as A001 Apple and B001
 * Banana.
 */
package gov.norvora.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.norvora.library.message.MessageManager;
import gov.norvora.library.phrase.Phrase;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The example's own web app (its web.xml) in an embedded Jetty on a free local port, driven over
 * HTTP as a browser would.
 */
class WebAppTest {

	static Server server;
	static String base;
	static final HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; the real port is read once the server has
		// started.
		connector.setPort(0);
		server.addConnector(connector);
		// The annotation configuration is placed before JettyWebXmlConfiguration, so that servlet
		// annotations and container initializers, which JSP support needs, are processed.
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");

		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/");
		// The framework's resource folder is found through one JSP known to be in it; removing
		// that page's relative path leaves the folder URL.
		URL frameworkPage = WebAppTest.class.getResource("/META-INF/resources/global/util/responseHtml.jsp");
		String frameworkResources = frameworkPage.toString().replace("global/util/responseHtml.jsp", "");
		// The example's webapp folder comes first in the collection, so its files are found before
		// the framework's.
		webapp.setBaseResource(new ResourceCollection(Resource.newResource(new File("example/src/main/webapp")),
				Resource.newResource(frameworkResources)));
		webapp.setParentLoaderPriority(true);
		// Only the apache-jsp jars on the container class path are scanned for initializers and
		// tag libraries.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static HttpResponse<String> get(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	static HttpResponse<String> command(String query) throws Exception {
		return get("/xyz/XYZF001/?" + query);
	}

	@Test
	void queryAnswersRowsAndPageInfo() throws Exception {
		// NAME=App is expected to match only Apple, so with a page size of 5 the page info shows
		// totalCount 1.
		String body = command("command=query&NAME=App&__PAGE_NO=1&__PAGE_SIZE=5").body();
		assertTrue(body.contains("\"GRID_RESULT\":[{\"PKNO\":1,\"CODE\":\"A001\",\"NAME\":\"Apple\""), body);
		assertTrue(body.contains("\"PAGE_INFO\":{\"pageNo\":1,\"pageSize\":5,\"totalCount\":1}"), body);
		assertTrue(body.contains("\"status\":\"SUCCESS\""), body);
	}

	@Test
	void addedRowIsQueriedBackAndFailuresAnswerError() throws Exception {
		String body = command("command=processAddSave&CODE=W001&NAME=Walnut&AMOUNT=7").body();
		assertTrue(body.contains("\"messageCode\":\"LTSI002\",\"messageText\":\"新增成功\""), body);
		assertTrue(command("command=query&CODE=W001").body().contains("\"NAME\":\"Walnut\",\"AMOUNT\":7"));

		// A second add with the same CODE W001 is expected to fail, giving ERROR status and
		// message LTSI003.
		body = command("command=processAddSave&CODE=W001&NAME=again").body();
		assertTrue(body.contains("\"status\":\"ERROR\",\"messageCode\":\"LTSI003\",\"messageText\":\"新增失敗，資料可能已存在\""), body);
		body = command("command=nothing").body();
		assertTrue(body.contains("\"status\":\"ERROR\",\"messageText\":\"Controller無對應的Method. command\\u003d[nothing]\""), body);
	}

	@Test
	void webManagerIsReachedThroughInvokeMag() throws Exception {
		// invokeMag sends the command to the named manager bean instead of the controller, and the
		// answer names that manager.
		String body = command("invokeMag=xyzW001Manager&command=summary&NAME=x").body();
		assertTrue(body.contains("\"NAME\":\"x\"") && body.contains("\"TOTAL\":"), body);
		assertTrue(body.contains("\"invokeManager\":\"xyzW001Manager\""), body);
	}

	@Test
	void exportAndReportsDownload() throws Exception {
		HttpResponse<String> export = command("command=export");
		assertEquals("attachment;filename=XYZT001.xml", export.headers().firstValue("Content-Disposition").orElse(null));
		assertTrue(export.body().contains("<Table mode=\"I\" name=\"XYZT001\">") && export.body().contains("<![CDATA[Apple]]>"));

		// No type is given, so the report falls back to PDF.
		HttpResponse<String> pdf = command("command=report");
		assertTrue(pdf.headers().firstValue("Content-Type").orElse("").startsWith("application/pdf"));
		assertTrue(pdf.body().startsWith("%PDF-"));
		assertTrue(command("command=report&type=HTML").headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
		// B%25 decodes to the pattern B%, so only codes starting with B appear in the CSV.
		String csv = command("command=report&type=CSV&CODE=B%25").body();
		assertTrue(csv.contains("CODE,NAME,AMOUNT") && csv.contains("B001,Banana,20") && !csv.contains("A001"), csv);

		// No code matches ZZZ, so the answer is an INFO status page instead of a report.
		String none = command("command=report&CODE=ZZZ").body();
		assertTrue(none.contains("<div id=\"responseStatus\">INFO</div>") && none.contains("報表查無資料"), none);
	}

	@Test
	void uploadMovesTheFilesAndAnswersThem() throws Exception {
		String boundary = "----xyz";
		// The multipart body is built by hand; "hello upload" is 12 bytes, the size the answer
		// must report.
		String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"ATTACH\"; filename=\"note.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello upload\r\n--" + boundary + "--\r\n";
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/xyz/XYZF001/?command=upload"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofString(part)).build();
		String body = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
		assertTrue(body.contains("\"size\":12") && body.contains("\"name\":\"note.txt\""), body);
	}

	@Test
	void pageIsDecoratedWithItsLayout() throws Exception {
		String body = command("command=page").body();
		assertTrue(body.contains("<span id='functionTitle'>XYZF001</span>"), body);
		assertTrue(body.contains("<span class='portlet-title'>查詢條件</span>"), body);
		// This checks that the layout closes its table rows and does not nest one row directly
		// inside another.
		assertTrue(body.contains("</td></tr><tr><td width='100%' valign='top'>") && !body.contains("</tr></tr>"), body);
		assertTrue(body.contains("<option value=\"R\">紅色</option>") && body.contains("name=\"ATTACH\""), body);
		// The row data is written into the page as HTML-escaped JSON.
		assertTrue(body.contains("&quot;CODE&quot;:&quot;A001&quot;"), body);
	}

	@Test
	void messageAndPhraseServletsServeAndReload() throws Exception {
		String script = get("/servlets/message.js").body();
		assertTrue(script.startsWith("var _ltsMessage = '';") && script.contains("\"LTSI002\":\"新增成功\""), script);

		// The message is removed from memory, and reLoadAll must read it in again from its source.
		MessageManager.getInstance().getAllMessage().remove("LTSI002");
		get("/servlets/message.js?command=reLoadAll");
		assertEquals("新增成功", MessageManager.getInstance().getMessage("LTSI002"));

		// Loading from a loader that yields an empty map clears all phrases, so only the servlet's
		// reload can bring XYZ.COLOR back.
		Phrase.getInstance().load(HashMap::new);
		assertNull(Phrase.getInstance().getCodeBaseList("FDCA", "XYZ.COLOR"));
		get("/servlets/phrase?command=reLoadAll");
		assertEquals("綠色", Phrase.getInstance().getForList("FDCA", "XYZ.COLOR").get(1).get("PHRASE_TITLE"));
	}
}
