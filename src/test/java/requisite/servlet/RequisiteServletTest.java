/*
 * Tests the servlet pieces: the context listener that sets the home from the "requisite.home" init
 * parameter, and the validation filter. The filter either passes a wrapper of corrected parameters
 * down the chain, or answers an alert page listing every message and never calls the chain;
 * multipart requests go on as they are. restore puts back the sample home, since the listener
 * replaces it.
 */
package requisite.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import requisite.RequisiteHome;
import requisite.SampleHome;
import requisite.exception.RequisiteRuntimeException;

public class RequisiteServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void restore() throws Exception {
		RequisiteHome.setHome(SampleHome.PATH);
	}

	private static void start(File webapp, String home) {
		// The mock context uses the web app folder as its resource base, so paths under it resolve
		// against that folder.
		MockServletContext context = new MockServletContext(webapp.toURI().toString());
		if (home != null) {
			context.addInitParameter("requisite.home", home);
		}
		// contextInitialized is called directly, as a container would at startup.
		new RequisiteHomeServletContextListener().contextInitialized(new ServletContextEvent(context));
	}

	/**
	 * Returns the listener's refusal message; when the listener does not throw, fail throws first
	 * and the final return is never reached.
	 */
	private static String refused(File webapp, String home) {
		try {
			start(webapp, home);
			fail();
		} catch (RequisiteRuntimeException e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void listenerSetsTheHomeUnderWebInf() throws Exception {
		// Setting "/nowhere" first shows that the listener replaces whatever home was set.
		RequisiteHome.setHome("/nowhere");
		// A relative "requisite" resolves under the app's WEB-INF, so
		// src/main/webapp/WEB-INF/requisite must be the sample home.
		start(new File("src/main/webapp"), "requisite");
		assertEquals(new File(SampleHome.PATH).getAbsoluteFile(), new File(RequisiteHome.getHome()));

		// An absolute path is used as given, even though this web app has no WEB-INF.
		start(tmp.getRoot(), SampleHome.PATH);
		assertEquals(new File(SampleHome.PATH).getAbsoluteFile(), new File(RequisiteHome.getHome()));
	}

	@Test
	public void listenerRefusesAMissingHome() throws Exception {
		// Three refusals: no init parameter, a WEB-INF/requisite that does not exist, and one that
		// is a plain file.
		assertTrue(refused(tmp.getRoot(), null).indexOf("'requisite.home' was not set") > -1);
		assertTrue(refused(tmp.getRoot(), "requisite").indexOf("'requisite.home' directory does not exist") > -1);
		SampleHome.write(new File(tmp.getRoot(), "WEB-INF/requisite"), "");
		assertTrue(refused(tmp.getRoot(), "requisite").indexOf("'requisite.home' is not directory") > -1);
	}

	private static MockHttpServletResponse filter(MockHttpServletRequest request, MockFilterChain chain) throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		// The "encoding" init parameter sets the alert page's charset when the request has none of
		// its own.
		config.addInitParameter("encoding", "EUC-KR");
		RequisiteValidationFilter filter = new RequisiteValidationFilter();
		filter.init(config);
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		return response;
	}

	@Test
	public void filterHandsOnCorrectedParameters() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/join.jsp");
		request.addParameter("name", " bob ");
		request.addParameter("code", new String[] { "ab", "cd" });
		MockFilterChain chain = new MockFilterChain();
		filter(request, chain);

		// chain.getRequest is what the filter handed on: the wrapper, whose getParameter,
		// getParameterValues and getParameterMap all give trimmed, upper-cased values.
		assertTrue(chain.getRequest() instanceof RequisiteHttpServletRequestWrapper);
		assertEquals("bob", chain.getRequest().getParameter("name"));
		assertEquals("CD", chain.getRequest().getParameterValues("code")[1]);
		assertEquals("AB", ((String[]) chain.getRequest().getParameterMap().get("code"))[0]);
		// An input that was not submitted stays null; the filter adds no parameter.
		assertNull(chain.getRequest().getParameter("age"));
	}

	@Test
	public void filterAnswersTheAlertPage() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/join.jsp");
		request.addParameter("email", "bob");
		MockFilterChain chain = new MockFilterChain();
		MockHttpServletResponse response = filter(request, chain);

		// A null request in the chain means the filter never called it.
		assertNull(chain.getRequest());
		assertEquals("text/html;charset=EUC-KR", response.getContentType());
		// The messages sit inside a JavaScript string: quotes and backslashes are escaped,
		// messages are joined by \n, and history.back sends the browser back to the form.
		assertEquals("<html><head><script type=\"text/javascript\"> alert(\"[E-mail] does not match the pattern "
				+ "\\\"[\\\\w.+-]+@[\\\\w-]+(\\\\.[\\\\w-]+)+\\\".\\n[Name] is required. \"); history.back(-1);</script></head>"
				+ "<body></body></html>", response.getContentAsString());

		// the request's own encoding comes first
		request.setCharacterEncoding("UTF-8");
		assertEquals("text/html;charset=UTF-8", filter(request, new MockFilterChain()).getContentType());
	}

	@Test
	public void filterPassesMultipartUnwrapped() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/join.jsp");
		request.setContentType("multipart/form-data; boundary=x");
		MockFilterChain chain = new MockFilterChain();
		filter(request, chain);
		// The very same instance reaches the chain, so a multipart request is not wrapped.
		assertSame(request, chain.getRequest());

		// parameters that the container gives of a multipart request are validated all the same
		request.addParameter("age", "200");
		chain = new MockFilterChain();
		assertTrue(filter(request, chain).getContentAsString().indexOf("[Age] must be between 1 and 150.") > -1);
		assertNull(chain.getRequest());
	}
}
