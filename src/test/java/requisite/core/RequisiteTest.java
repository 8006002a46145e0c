/*
 * Checks that Requisite loads a home's conf/requisite.xml into a config, validators, a message
 * plugin and two loggers, that refresh rebuilds configuration and rules together, and that a home
 * without configuration or with a validator class that cannot be built is refused. Tests that
 * switch the home or System streams rely on restore to put both back, so every later test again
 * sees the sample home.
 */
package requisite.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

import requisite.RequisiteHome;
import requisite.RequisiteUtility;
import requisite.SampleHome;
import requisite.exception.RequisiteException;
import requisite.exception.RuleValidationException;
import requisite.log.impl.SystemErrorLogger;
import requisite.log.impl.SystemOutLogger;
import requisite.message.impl.XmlMessgePlugin;
import requisite.rule.RuleMapper;
import requisite.validator.AbstractValidator;
import requisite.validator.impl.CaseValidator;

public class RequisiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The real streams are captured when the test object is built, before any test swaps them, so
	 * restore can always put them back.
	 */
	private final PrintStream out = System.out;
	private final PrintStream err = System.err;

	@After
	public void restore() throws Exception {
		System.setOut(out);
		System.setErr(err);
		// Reloading the sample home undoes whatever home a test switched to and the configuration
		// it loaded.
		SampleHome.restore();
	}

	@Test
	public void loadsTheConfigurationOfTheHome() {
		RequisiteConfig config = Requisite.getConfig();
		// The rule directory comes back as written, with #home unexpanded.
		assertEquals("#home/rules", config.getRuleDirectory());
		assertEquals("trim", config.getGRule());
		assertTrue(Requisite.getValidator("case") instanceof CaseValidator);
		// Validator options are kept as strings from the configuration, "true" rather than a
		// boolean.
		assertEquals("true", ((AbstractValidator) Requisite.getValidator("required")).getOption("ignore-white-space"));
		assertEquals("',--,;", ((AbstractValidator) Requisite.getValidator("sqlinjection")).getOption("erase"));
		assertTrue(Requisite.getMessagePlugin() instanceof XmlMessgePlugin);
		assertTrue(Requisite.getValidationLogger() instanceof SystemOutLogger);
		assertTrue(Requisite.getErrorLogger() instanceof SystemErrorLogger);
		// An unknown keyword gives null rather than an exception.
		assertNull(Requisite.getValidator("nosuch"));
	}

	@Test
	public void refreshReloadsConfigurationAndRules() throws Exception {
		RuleMapper.getInstance(); // loaded before: refresh() reaches it as an observer
		// A fresh home made from the sample configuration holds one rule file, whose requisite.xml
		// is then edited in place.
		File home = SampleHome.copyConf(tmp.getRoot());
		SampleHome.writeRules(new File(home, "rules/a.xml"), "<form id=\"a\" ruleId=\"a.do\"><input name=\"x\">required</input></form>");
		File conf = new File(home, "conf/requisite.xml");
		String xml = new String(Files.readAllBytes(conf.toPath()), "UTF-8");
		// without logger plugins the defaults serve
		SampleHome.write(conf, xml.replace("<global-rule>trim</global-rule>", "<global-rule>strip</global-rule>")
				.replaceAll("<[a-z]+-logger-plugin [^>]*/>", ""));
		RequisiteHome.setHome(home.getPath());
		// refresh returns a text report, in which a good reload of the configuration shows as
		// "[SUCCESS] Refresh requisite.xml".
		String result = Requisite.getInstance().refresh();

		assertTrue(result, result.indexOf("[SUCCESS] Refresh requisite.xml") > -1);
		assertEquals("strip", Requisite.getConfig().getGRule());
		// The form for a.do has no method, yet a GET lookup finds it, and its keywords start with
		// the new global rule "strip", so the rules were rebuilt after the configuration changed.
		assertEquals("[strip, required]", RuleMapper.getRule("a.do", "get", "x").getKeywords().toString());
		// The regex above removed every logger plugin element, so these loggers are the defaults.
		assertTrue(Requisite.getValidationLogger() instanceof SystemOutLogger);
		assertTrue(Requisite.getErrorLogger() instanceof SystemErrorLogger);
	}

	@Test
	public void refusesAHomeWithoutConfiguration() throws Exception {
		// The temporary folder has no conf folder, so refresh fails with a message naming
		// requisite.xml.
		RequisiteHome.setHome(tmp.getRoot().getPath());
		try {
			Requisite.getInstance().refresh();
			fail();
		} catch (RequisiteException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("requisite.xml") > -1);
		}
		// the loaded configuration stays
		assertEquals("trim", Requisite.getConfig().getGRule());
	}

	@Test
	public void refusesAValidatorThatCannotBeBuilt() throws Exception {
		File home = SampleHome.copyConf(tmp.getRoot());
		File conf = new File(home, "conf/requisite.xml");
		String xml = new String(Files.readAllBytes(conf.toPath()), "UTF-8");
		// Pointing the NullValidator entry at a class that does not exist makes the whole parse
		// fail with "requisite parsing failed".
		SampleHome.write(conf, xml.replace("requisite.validator.impl.NullValidator", "requisite.validator.impl.Nothing"));
		try {
			SampleHome.load(home);
			fail();
		} catch (RequisiteException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("requisite parsing failed"));
		}
	}

	@Test
	public void logsValidationFailuresAndErrors() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Autoflush makes each write reach the byte buffers at once, so the checks below see it.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));

		// With no name parameter the required rule fails, and the validation logger writes the
		// rule id, URI and each failing input with its null value to System.out.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/join.jsp");
		try {
			RequisiteUtility.validate(request);
			fail();
		} catch (RuleValidationException e) {
			assertTrue(out.toString(), out.toString().indexOf("Validation Error for rulid = [join.jsp], uri=[/join.jsp]") > -1);
			assertTrue(out.toString(), out.toString().indexOf("inputName=[name], inputValue=[null] : [Name] is required.") > -1);
		}

		// a broken rule file: RuleMapper logs the message and the stack trace to the error logger
		File home = SampleHome.copyConf(tmp.getRoot());
		// A truncated rule file does not stop the load: it returns normally and the file name and
		// the RequisiteException stack trace go to System.err.
		SampleHome.write(new File(home, "rules/bad.xml"), "<requisite><form");
		SampleHome.load(home);
		assertTrue(err.toString(), err.toString().indexOf("bad.xml") > -1);
		assertTrue(err.toString(), err.toString().indexOf("requisite.exception.RequisiteException") > -1);
	}
}
