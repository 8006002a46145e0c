/*
 * Builds a temporary home whose path holds a $, with rules/a.xml and rules/sub/b.xml, loads it
 * before each test and loads the sample home again after. The tests cover how RuleMapper keys
 * rules by rule id, method, parent and input, puts the global rule first unless a rule removes it,
 * chooses a form by method, refuses a duplicate form and reloads a single file.
 */
package requisite.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import requisite.RequisiteUtility;
import requisite.SampleHome;
import requisite.exception.RequisiteException;
import requisite.exception.RuleValidationException;

public class RuleMapperTest {

	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	@Before
	public void load() throws Exception {
		// The "a$1" folder checks that a $ in the home's path does not break loading the rules.
		home = SampleHome.copyConf(tmp.newFolder("a$1"));
		// Form a gives x a title, scopes y under parent p and drops the global rule from z with
		// "!trim"; form a-post binds the same rule id, written with a leading slash, for POST
		// only.
		SampleHome.writeRules(new File(home, "rules/a.xml"),
				"<form id=\"a\" ruleId=\"a.do\"><input name=\"x\" title=\"X\">required</input>"
						+ "<input name=\"y\" parent=\"p\">maxlength=2</input><input name=\"z\">!trim, minlength=2</input></form>"
						+ "<form id=\"a-post\" ruleId=\"/a.do\" method=\"post\"><input name=\"x\">maxlength=3</input></form>");
		SampleHome.writeRules(new File(home, "rules/sub/b.xml"),
				"<form id=\"b\" ruleId=\"b.do\"><input name=\"w\">required</input><input name=\"v\">case</input></form>");
		SampleHome.load(home);
	}

	@After
	public void restore() throws Exception {
		SampleHome.restore();
	}

	private static String keywords(Rule rule) {
		return rule.getKeywords().toString();
	}

	@Test
	public void loadsTheRulesOfEveryFile() {
		// b.do has two inputs, w and v; each rule gets the global trim ahead of its own keywords.
		assertEquals(2, RuleMapper.getRules("b.do").length);
		assertEquals("[trim, required]", keywords(RuleMapper.getRules("b.do")[0]));
		// The rule map is keyed by each file's path under the rules folder, less .xml, with a
		// trailing $, as "sub/b$" and "a$" show.
		assertTrue(RuleMapper.getRuleMap().containsKey("sub/b$"));
		// Each file's entry lists rule keys: the rule id with a leading slash, _POST for the post
		// form, and the input in angle brackets, a parent written as /p/y; a form's own key
		// follows its inputs. Both "a.do" and "/a.do" end up as /a.do.
		assertEquals("[/a.do<x>, /a.do</p/y>, /a.do<z>, /a.do, /a.do_POST<x>, /a.do_POST]", RuleMapper.getRuleMap().get("a$").toString());

		PrintStream out = System.out;
		ByteArrayOutputStream debug = new ByteArrayOutputStream();
		System.setOut(new PrintStream(debug, true));
		try {
			// debug prints each rule as key = [keywords] to System.out, which is swapped for a
			// buffer here and put back in finally even if debug throws.
			RuleMapper.debug();
		} finally {
			System.setOut(out);
		}
		assertTrue(debug.toString(), debug.toString().indexOf("/b.do<w> = [trim,required]") > -1);
	}

	@Test
	public void choosesTheFormByMethod() {
		// With POST only the a-post form counts, and it has a single input.
		assertEquals(1, RuleMapper.getRules("a.do", "post").length);
		assertEquals("[trim, maxlength=3]", keywords(RuleMapper.getRule("a.do", "post", "x")));
		// no form for GET: the form without method serves
		assertEquals(3, RuleMapper.getRules("a.do", "get").length);
		assertEquals("[trim, required]", keywords(RuleMapper.getRule("a.do", "get", "x")));
		// With no method given, the lookup reaches the form without method.
		assertEquals("[trim, required]", keywords(RuleMapper.getRule("a.do", "x")));
		assertEquals("X", RuleMapper.getRule("a.do", "x").getInputTitle());
		// An unknown rule id gives an empty array, not null.
		assertEquals(0, RuleMapper.getRules("c.do").length);
	}

	@Test
	public void putsTheGlobalRuleFirstUnlessRemoved() throws Exception {
		// "!trim" removes the global rule, so z keeps only minlength=2 and " z", two characters
		// long, comes back with its blank.
		assertEquals("[minlength=2]", keywords(RuleMapper.getRule("a.do", "get", "z")));
		assertEquals(" z", RequisiteUtility.validate("a.do", "get", "z", " z"));
		// an input that no rule names gets the global rule alone
		Rule unknown = RuleMapper.getRule("a.do", "get", "nosuch");
		// The fallback rule for an input no form names has the form id "unknown".
		assertEquals("unknown", unknown.getFormId());
		assertEquals("[trim]", keywords(unknown));
		// The three-argument validate takes rule id, input and value; the global trim still runs
		// on the fallback rule.
		assertEquals("a", RequisiteUtility.validate("a.do", "nosuch", " a "));
	}

	@Test
	public void scopesInputsByParent() throws Exception {
		// The parent given as "p" or "/p/" reaches the same rule.
		assertEquals("[trim, maxlength=2]", keywords(RuleMapper.getRule("a.do", "get", "y", "p")));
		assertEquals("[trim, maxlength=2]", keywords(RuleMapper.getRule("a.do", "get", "y", "/p/")));
		// Without a parent, y's scoped rule is not found, so only the global rule applies.
		assertEquals("[trim]", keywords(RuleMapper.getRule("a.do", "get", "y")));
		// an input without parent serves any parent
		assertEquals("[trim, required]", keywords(RuleMapper.getRule("a.do", "get", "x", "q")));
		try {
			// The fifth argument is the parent; "abc" is over maxlength 2, and the message shows
			// "y" because y has no title.
			RequisiteUtility.validate("a.do", "get", "y", "abc", "p");
			fail();
		} catch (RuleValidationException e) {
			assertEquals("[y] must be at most 2 characters long.", e.getMessage());
		}
	}

	@Test
	public void refusesAFormIdTwice() throws Exception {
		// Form c has its own id but binds b.do with no method, as form b does, so refresh fails
		// naming the rule id.
		SampleHome.writeRules(new File(home, "rules/c.xml"), "<form id=\"c\" ruleId=\"b.do\"><input name=\"w\">null</input></form>");
		try {
			RuleMapper.getInstance().refresh();
			fail();
		} catch (RequisiteException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("form id duplicated : [/b.do]") > -1);
		}
		// the rules loaded before stay
		assertEquals("[trim, required]", keywords(RuleMapper.getRule("b.do", "w")));
	}

	@Test
	public void reloadsOneRuleFile() throws Exception {
		// b.xml is rewritten to hold only input w with a new keyword.
		SampleHome.writeRules(new File(home, "rules/sub/b.xml"), "<form id=\"b\" ruleId=\"b.do\"><input name=\"w\">maxlength=5</input></form>");
		// A path under the rules folder reloads that file alone: w gets the new keyword, v is
		// dropped and a.xml's rules stay.
		RuleMapper.getInstance().refresh("./sub/b.xml");

		assertEquals("[trim, maxlength=5]", keywords(RuleMapper.getRule("b.do", "w")));
		assertEquals(1, RuleMapper.getRules("b.do").length);
		assertNull(RuleMapper.getRuleMap().get("/b.do<v>"));
		assertEquals(3, RuleMapper.getRules("a.do").length);
	}
}
