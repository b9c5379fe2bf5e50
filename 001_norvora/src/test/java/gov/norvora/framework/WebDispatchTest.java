/*
 * Drives AbstractContorller.pProcess with a mock request and response inside a small Spring
 * context, then reads the JSON body it writes. The context holds a prototype webExecuteProxy and
 * one ordinary bean. The command parameter picks the controller method to run. The invokeMag
 * parameter names a context bean, and a dispatch to one that is not a web manager must fail.
 */
package gov.norvora.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.norvora.framework.web.controller.impl.AbstractContorller;
import gov.norvora.framework.web.controller.impl.RequestBean;
import gov.norvora.framework.web.controller.impl.ResponseBean;
import gov.norvora.framework.web.controller.impl.WebExecuteProxyImpl;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A controller's pProcess, as the dispatcher servlet calls it, with the framework's prototype
 * webExecuteProxy.
 */
class WebDispatchTest {

	/** A bean of the context that is not a web manager. */
	public static class Plain {
		/**
		 * Counts calls to count, so a test can show the dispatch never reached it.
		 */
		int calls;

		public Map<String, Object> count(Map<String, Object> params) {
			calls++;
			return params;
		}
	}

	public static class Controller extends AbstractContorller {
		@Override
		public String getSystemCd() {
			return "XYZ";
		}

		@Override
		public String getProgramCd() {
			return "XYZF009";
		}

		/**
		 * Sets its own code and text on the response bean, and these must appear unchanged in the
		 * JSON body.
		 */
		public void processAddSave(RequestBean req, ResponseBean resp, HttpServletResponse response) {
			resp.setMessageCode("XYZI001");
			resp.setMessageText("imported 3");
		}
	}

	private final GenericApplicationContext context = new GenericApplicationContext();
	private final Controller controller = new Controller();

	WebDispatchTest() {
		// Prototype scope gives each dispatch a new proxy. The context is handed to the controller
		// only after refresh, because beans exist only once refresh has run.
		context.registerBean("webExecuteProxy", WebExecuteProxyImpl.class, bd -> bd.setScope("prototype"));
		context.registerBean("plain", Plain.class);
		context.refresh();
		controller.setApplicationContext(context);
	}

	/**
	 * Parameters come as name, value pairs, so an odd count would read past the end of the array.
	 */
	private String dispatch(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/xyz/XYZF009/");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		controller.pProcess(request, response, request.getSession());
		return response.getContentAsString(StandardCharsets.UTF_8);
	}

	@Test
	void controllersOwnMessageIsKept() throws Exception {
		String body = dispatch("command", "processAddSave");
		assertTrue(body.contains("\"status\":\"SUCCESS\",\"messageCode\":\"XYZI001\",\"messageText\":\"imported 3\""), body);
	}

	@Test
	void invokeMagReachesOnlyWebManagers() throws Exception {
		// Plain is not a web manager, so the dispatch answers ERROR and its counter stays at 0.
		String body = dispatch("invokeMag", "plain", "command", "count");
		assertTrue(body.contains("\"status\":\"ERROR\""), body);
		assertEquals(0, context.getBean(Plain.class).calls);
	}
}
