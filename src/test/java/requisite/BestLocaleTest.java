/*
 * Checks that BestLocale ranks its sources, each set later outranking the ones before it: a locale
 * string above the session, the session above the request's preferred locale, and that above the
 * default, which starts as the JVM default.
 */
package requisite;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class BestLocaleTest {

	@After
	public void clear() {
		// BestLocale is used through static calls, so clearing after each test keeps a locale
		// chosen here out of the tests that follow.
		BestLocale.clear();
	}

	@Test
	public void choosesUserThenSessionThenRequestThenDefault() {
		BestLocale.clear();
		assertEquals(Locale.getDefault(), BestLocale.getLocale());
		BestLocale.setDefaultLocale(Locale.FRANCE);
		assertEquals(Locale.FRANCE, BestLocale.getLocale());

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addPreferredLocale(Locale.GERMANY);
		BestLocale.setLocale(request);
		assertEquals(Locale.GERMANY, BestLocale.getLocale());

		MockHttpSession session = new MockHttpSession();
		session.setAttribute(BestLocale.SESSION_ID, Locale.KOREA);
		BestLocale.setLocale(session);
		assertEquals(Locale.KOREA, BestLocale.getLocale());

		// A string of language and country splits at the underscore into both parts, while a lone
		// language such as "it" gives a locale with no country.
		BestLocale.setLocale("ja_JP");
		assertEquals(Locale.JAPAN, BestLocale.getLocale());
		assertEquals("ja", BestLocale.getLanguage());
		assertEquals("JP", BestLocale.getCountry());
		BestLocale.setLocale("it");
		assertEquals(Locale.ITALIAN, BestLocale.getLocale());
	}
}
