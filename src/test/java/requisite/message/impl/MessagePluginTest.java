/*
 * Tests the two message plugins: XmlMessgePlugin reading the home's message.xml, and
 * ResourceBundlePlugin reading properties files from a folder of the home. Both turn a message
 * key, an input name and arguments into text in the locale BestLocale gives, show the input by its
 * title, and return the key itself when no message exists. restore clears the locale and puts back
 * the home that tests change.
 */
package requisite.message.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import requisite.BestLocale;
import requisite.RequisiteHome;
import requisite.RequisiteUtility;
import requisite.SampleHome;
import requisite.core.Requisite;
import requisite.exception.RequisiteException;
import requisite.exception.RuleValidationException;
import requisite.message.MessageIF;

public class MessagePluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void restore() {
		BestLocale.clear();
		RequisiteHome.setHome(SampleHome.PATH);
	}

	/**
	 * Builds a plugin option map from name, value pairs; an empty array gives an empty map.
	 */
	private static Map options(String[] pairs) {
		Map options = new HashMap();
		for (int idx = 0; idx < pairs.length; idx += 2) {
			options.put(pairs[idx], pairs[idx + 1]);
		}
		return options;
	}

	@Test
	public void xmlMessagesFillTitleAndArguments() {
		BestLocale.setLocale(Locale.ENGLISH);
		MessageIF plugin = Requisite.getMessagePlugin();
		// getMessage takes the key, the input name, then the arguments; "age" appears by its title
		// "Age", while "untitled", which has none, appears as given.
		assertEquals("[Age] must be between 1 and 150.", plugin.getMessage("range", "age", "1", "150"));
		assertEquals("[untitled] is required.", plugin.getMessage("required", "untitled"));
		assertEquals("nosuch", plugin.getMessage("nosuch", "age"));
		// $ and \ in an argument stay as written
		assertEquals("[E-mail] does not match the pattern \"[a-z]+\\d$\".", plugin.getMessage("regexp", "email", "[a-z]+\\d$"));
		try {
			// Here the title "a$1\" and a pattern ending in $ must both appear in the message
			// exactly as written.
			RequisiteUtility.validate(new requisite.rule.Rule("f", null, "code", "a$1\\", "regexp=[a-z]+\\d$"), "abc");
			fail();
		} catch (RuleValidationException e) {
			assertEquals("[a$1\\] does not match the pattern \"[a-z]+\\d$\".", e.getMessage());
		}
	}

	@Test
	public void xmlMessagesFollowTheLocale() throws Exception {
		MessageIF plugin = Requisite.getMessagePlugin();
		BestLocale.setLocale(Locale.KOREA);
		// ko_kr is not in the file: the language serves, then the default
		assertEquals("[나이]은(는) 1에서 150 사이여야 합니다.", plugin.getMessage("range", "age", "1", "150"));
		// minvalue has no Korean text, so the default English text is used, still with the Korean
		// title.
		assertEquals("[나이] must be at least 1.", plugin.getMessage("minvalue", "age", "1"));

		XmlMessgePlugin single = new XmlMessgePlugin();
		// With multilingual false only the default messages are read, so the Korean locale still
		// set above gives English.
		single.initialize(options(new String[] { "filename", "#home/conf/message.xml", "multilingual", "false" }));
		assertEquals("[Age] must be between 1 and 150.", single.getMessage("range", "age", "1", "150"));
	}

	@Test
	public void xmlMessagesRefuseAMissingFile() {
		// The first case has no filename option, the second names a file that is not there; each
		// is refused with its own message.
		String[][] cases = { {}, { "filename", "conf/nosuch.xml" } };
		for (int idx = 0; idx < cases.length; idx++) {
			try {
				new XmlMessgePlugin().initialize(options(cases[idx]));
				fail();
			} catch (RequisiteException e) {
				assertTrue(e.getMessage(), e.getMessage().indexOf(idx == 0 ? "filename option was not set" : "file does not exist") > -1);
			}
		}
	}

	@Test
	public void bundleMessagesFromAFolderOfTheHome() throws Exception {
		// a $ in the home's path stays as written
		File home = tmp.newFolder("a$1");
		// The default bundle has three @ placeholders, filled in order; the arguments "$9" and "\"
		// must appear as written.
		SampleHome.write(new File(home, "bundles/msg.properties"), "requisite.range=[t] from @ to @, not @\nage=Age\n");
		File ko = new File(home, "bundles/msg_ko.properties");
		// The Korean bundle is written as EUC-KR bytes, which the plugin must read back as the
		// Korean text the assertion expects.
		Files.write(ko.toPath(), "requisite.range=[t] @-@\nage=나이\n".getBytes("EUC-KR"));
		RequisiteHome.setHome(home.getPath());

		ResourceBundlePlugin plugin = new ResourceBundlePlugin();
		// "#home/bundles" resolves against the home set above, whose path holds a $.
		plugin.initialize(options(new String[] { "bundle-directory", "#home/bundles", "bundle-basename", "msg" }));
		BestLocale.setLocale(Locale.ENGLISH);
		assertEquals("[Age] from 1 to $9, not \\", plugin.getMessage("range", "age", "1", "$9", "\\"));
		assertEquals("nosuch", plugin.getMessage("nosuch", "age"));
		BestLocale.setLocale(Locale.KOREA);
		assertEquals("[나이] 1-2", plugin.getMessage("range", "age", "1", "2"));

		try {
			// A bundle folder that does not exist is refused when initializing.
			plugin.initialize(options(new String[] { "bundle-directory", "nosuch", "bundle-basename", "msg" }));
			fail();
		} catch (RequisiteException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("directory does not exist") > -1);
		}
	}
}
