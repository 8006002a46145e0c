/*
 * Exercises RequisiteUtility against the sample home's join.jsp rules: single values, a hand-built
 * Rule, whole requests turned into corrected parameter maps, and inputs a map or request lacks. A
 * failing check gathers the messages of every failing keyword and input into one
 * RuleValidationException; getMessage is compared where only one message is raised, and the
 * message list where there are several.
 */
package requisite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import requisite.exception.RuleValidationException;
import requisite.exception.RuleValidationExceptionInfo;
import requisite.rule.Rule;

public class RequisiteUtilityTest {

	/**
	 * Builds a POST to /join.jsp, so the rule id taken from the URI is join.jsp; pairs runs name,
	 * value, name, value, and a repeated name adds another value to that parameter.
	 */
	private static MockHttpServletRequest post(String[] pairs) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/join.jsp");
		for (int idx = 0; idx < pairs.length; idx += 2) {
			request.addParameter(pairs[idx], pairs[idx + 1]);
		}
		return request;
	}

	/**
	 * List.toString renders the messages as "[a, b]", so one assert compares all of them and their
	 * order.
	 */
	private static String messages(RuleValidationException e) {
		return Arrays.asList(e.getRuleValidationExceptionMessages()).toString();
	}

	@Test
	public void validatesOneValue() throws Exception {
		// The returned value is the corrected one: " bob " is trimmed to "bob", and "ab" for code
		// comes back as "AB".
		assertEquals("bob", RequisiteUtility.validate("join.jsp", "post", "name", " bob "));
		assertEquals("AB", RequisiteUtility.validate("join.jsp", "POST", "code", "ab"));
		try {
			RequisiteUtility.validate("join.jsp", "post", "age", "200");
			fail();
		} catch (RuleValidationException e) {
			assertEquals("[Age] must be between 1 and 150.", e.getMessage());
		}
	}

	@Test
	public void gathersEveryMessageOfARule() {
		try {
			// Arguments are form id "f", "trim" applied ahead of the keywords, input name and
			// title both "n", then the keywords; " ab " becomes "ab", then minlength=3 and regexp
			// both fail and both messages are kept instead of stopping at the first.
			RequisiteUtility.validate(new Rule("f", "trim", "n", "n", "minlength=3, regexp=\\d+"), " ab ");
			fail();
		} catch (RuleValidationException e) {
			assertEquals("[[n] must be at least 3 characters long., [n] does not match the pattern \"\\d+\".]", messages(e));
			// Infos are keyed by form id and input name joined with a dot, and the stored input
			// value is the corrected "ab", not the raw " ab ".
			assertEquals("ab", ((RuleValidationExceptionInfo) e.getRuleValidationExceptionInfos().get("f.n"))
					.getInputValue());
		}
	}

	@Test
	public void validatesARequest() throws Exception {
		// getParameterMap returns the corrected values as String arrays, one entry per submitted
		// value in order, so code's "ab" and "c" become "AB" and "C".
		Map map = RequisiteUtility.getParameterMap(post(new String[] { "name", " bob ", "code", "ab", "code", "c" }));
		assertArrayEquals(new String[] { "bob" }, (String[]) map.get("name"));
		assertArrayEquals(new String[] { "AB", "C" }, (String[]) map.get("code"));
		// A request holding only a valid name passes, so no other join.jsp input is required.
		RequisiteUtility.validate(post(new String[] { "name", "bob" }));

		// an input that the rule names and the request lacks is checked as null; messages of every input gathered
		try {
			// The rule id is given outright here; age 0 is under the range, email lacks an @, and
			// the absent name fails required, giving three messages in that order.
			RequisiteUtility.validate(post(new String[] { "age", "0", "email", "bob" }), "join.jsp");
			fail();
		} catch (RuleValidationException e) {
			assertEquals("[[Age] must be between 1 and 150., [E-mail] does not match the pattern \"[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+\"., "
					+ "[Name] is required.]", messages(e));
		}
		try {
			// A blank name is trimmed to empty before required runs, so getParameterMap throws
			// instead of returning a map.
			RequisiteUtility.getParameterMap(post(new String[] { "name", " " }));
			fail();
		} catch (RuleValidationException e) {
			assertEquals("[Name] is required.", e.getMessage());
		}
	}

	@Test
	public void validatesNullKeys() throws Exception {
		Map map = new HashMap();
		map.put("name", "bob");
		// Map keys are input names; a map holding name satisfies the required name of the join.jsp
		// POST form.
		RequisiteUtility.validateOnNullKey(map, "join.jsp", "post");
		// without method only the forms without method count
		RequisiteUtility.validateOnNullKey(new HashMap(), "join.jsp");
		try {
			// With "post" given, the POST form's required name is checked against the empty map
			// and fails.
			RequisiteUtility.validateOnNullKey(new HashMap(), "join.jsp", "post");
			fail();
		} catch (RuleValidationException e) {
			assertEquals("[Name] is required.", e.getMessage());
		}
		try {
			// A request supplies its own method, so this POST reaches the required name although
			// no method is passed.
			RequisiteUtility.validateOnNullKey(post(new String[0]), "join.jsp");
			fail();
		} catch (RuleValidationException e) {
			assertEquals("[Name] is required.", e.getMessage());
		}
	}

	@Test
	public void takesTheRuleIdFromTheUri() {
		// The rule id is the URI less the context path and its leading slash: /app/sub/join.jsp
		// gives sub/join.jsp.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/sub/join.jsp");
		request.setContextPath("/app");
		assertEquals("sub/join.jsp", RequisiteUtility.getRuleId(request));
		// An include URI attribute outranks the request URI and has the context path removed in
		// the same way.
		request.setAttribute("javax.servlet.include.request_uri", "/app/included.jsp");
		assertEquals("included.jsp", RequisiteUtility.getRuleId(request));
		// A forward URI attribute outranks the include attribute set above.
		request.setAttribute("javax.servlet.forward.request_uri", "/app/forwarded.jsp");
		assertEquals("forwarded.jsp", RequisiteUtility.getRuleId(request));
	}
}
