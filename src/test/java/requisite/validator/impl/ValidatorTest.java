/*
 * Runs each validator keyword of the sample home through RequisiteUtility.validate on a rule for
 * one input titled "In", so every message starts "[In]". The helpers assert either the returned
 * value or the single message; keywords missing a needed argument are checked for the
 * RequisiteRuntimeException they raise instead.
 */
package requisite.validator.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import requisite.RequisiteUtility;
import requisite.exception.RequisiteRuntimeException;
import requisite.exception.RuleValidationException;
import requisite.rule.Rule;

/**
 * each validator of the sample home through a rule as a user writes it
 */
public class ValidatorTest {

	/**
	 * The second Rule argument is null, so no trim runs ahead of the keywords: " x " passes
	 * required unchanged.
	 */
	private static String check(String keywords, String value) {
		return RequisiteUtility.validate(new Rule("test", null, "in", "In", keywords), value);
	}

	/**
	 * Returns the message of the expected refusal; fail runs only if validation passed.
	 */
	private static String refused(String keywords, String value) {
		try {
			check(keywords, value);
		} catch (RuleValidationException e) {
			return e.getMessage();
		}
		fail(keywords + " passed " + value);
		return null;
	}

	/**
	 * Each value must come back unchanged, so these cases only check and do not correct.
	 */
	private static void passes(String keywords, String[] values) {
		for (int idx = 0; idx < values.length; idx++) {
			assertEquals(values[idx], check(keywords, values[idx]));
		}
	}

	private static void refuses(String keywords, String[] values, String message) {
		for (int idx = 0; idx < values.length; idx++) {
			assertEquals(message, refused(keywords, values[idx]));
		}
	}

	@Test
	public void presenceAndCleanUp() {
		// Blank white space counts as missing, as does null.
		refuses("required", new String[] { null, "", " \t" }, "[In] is required.");
		passes("required", new String[] { " x " });
		// The null keyword accepts any value, null included.
		passes("null", new String[] { null, "x" });
		assertEquals("a b", check("trim", " a b\t"));
		// Plain strip turns "a-b c." into "abc", while strip=\d removes only the digits, "a1b2"
		// becoming "ab".
		assertEquals("abc", check("strip", "a-b c."));
		assertEquals("ab", check("strip=\\d", "a1b2"));
		assertEquals("ABC", check("case=upper", "aBc"));
		// case with no argument lower-cases.
		assertEquals("abc", check("case", "aBc"));
		// Each refused value holds one of the erase option's ', -- or ;; a single hyphen, as in
		// "o-k", passes.
		refuses("sqlinjection", new String[] { "x' or 1=1", "a;b", "--" }, "[In] holds characters that are not allowed.");
		passes("sqlinjection", new String[] { "o-k" });
	}

	@Test
	public void lengthAndSize() {
		refuses("maxlength=3", new String[] { "abcd" }, "[In] must be at most 3 characters long.");
		// maxlength accepts the empty string.
		passes("maxlength=3", new String[] { "abc", "" });
		refuses("minlength=3", new String[] { "ab" }, "[In] must be at least 3 characters long.");
		passes("minlength=3", new String[] { "abc" });
		// All characters here are ASCII, one byte each, so the byte limits agree with the length
		// limits.
		refuses("maxbyte=3", new String[] { "abcd" }, "[In] must be at most 3 bytes long.");
		passes("maxbyte=3", new String[] { "abc" });
		refuses("minbyte=2", new String[] { "a" }, "[In] must be at least 2 bytes long.");
		passes("minbyte=2", new String[] { "ab" });
	}

	@Test
	public void numbersAndRanges() {
		// maxvalue compares as numbers, so 10.5 is over 10; a non-number gets its own message with
		// the value appended.
		refuses("maxvalue=10", new String[] { "10.5" }, "[In] must be at most 10.");
		refuses("maxvalue=10", new String[] { "ten" }, "[In] must be a number: ten");
		passes("maxvalue=10", new String[] { "10", "-3" });
		refuses("minvalue=1", new String[] { "0.9" }, "[In] must be at least 1.");
		refuses("minvalue=1", new String[] { "1x" }, "[In] must be a number: 1x");
		passes("minvalue=1", new String[] { "1" });
		// The range includes both ends and takes decimals such as 75.5; unlike minvalue and
		// maxvalue, a non-number fails with the range message.
		refuses("range=1-150", new String[] { "0", "151", "abc" }, "[In] must be between 1 and 150.");
		passes("range=1-150", new String[] { "1", "150", "75.5" });
		// rangestring compares strings: "cz" sorts between b and d, while "B" sorts before "b" and
		// fails.
		refuses("rangestring=b-d", new String[] { "a", "e", "B" }, "[In] must be between b and d.");
		passes("rangestring=b-d", new String[] { "b", "cz", "d" });
		try {
			// A range with no dash is a rule error, thrown as RequisiteRuntimeException rather
			// than a validation message.
			check("range=1", "1");
			fail();
		} catch (RequisiteRuntimeException e) {
			assertEquals("RangeValidator, range defined wrong! : [1]", e.getMessage());
		}
	}

	@Test
	public void patternsAndLists() {
		refuses("regexp=[a-z]+", new String[] { "ab1", "AB" }, "[In] does not match the pattern \"[a-z]+\".");
		passes("regexp=[a-z]+", new String[] { "abc" });
		// Patterns split on ';': * matches any run and ? exactly one character, so "abbc" and
		// "atxt" fail; the message shows the option as written.
		refuses("wildcard=*.txt;a?c", new String[] { "a.doc", "abbc", "atxt" }, "[In] does not match *.txt;a?c.");
		passes("wildcard=*.txt;a?c", new String[] { "x.txt", "abc" });
		// The choices split on '|' and match with case, so "Red" fails; the message lists them
		// joined by commas.
		refuses("contains=red|green", new String[] { "blue", "Red" }, "[In] must be one of red,green.");
		passes("contains=red|green", new String[] { "green" });
		try {
			// regexp without a pattern is a rule error, not a failed value.
			check("regexp", "a");
			fail();
		} catch (RequisiteRuntimeException e) {
			assertEquals("RegExpValidator, pattern not defined!", e.getMessage());
		}
	}

	@Test
	public void checkDigitsAndDates() {
		// Numbers of 16 and 11 digits pass; changing the last digit, adding hyphens or using 20
		// digits fails.
		passes("creditcard", new String[] { "4111111111111111", "79927398713" });
		refuses("creditcard", new String[] { "4111111111111112", "4111-1111-1111-1111", "41111111111111111111" },
				"[In] is not a valid credit card number.");
		// csn takes exactly ten digits: one digit changed, nine digits or a letter fails.
		passes("csn", new String[] { "1234567891", "1000000090" });
		refuses("csn", new String[] { "1234567890", "123456789", "12345678a1" }, "[In] is not a valid business registration number.");
		passes("fsn", new String[] { "1234567200867" });
		// Each refused fsn changes one digit of the passing 13-digit number at a different place,
		// or drops a digit.
		refuses("fsn", new String[] { "1234567200868", "1234567300867", "1234567200856", "123456720086" },
				"[In] is not a valid financial institution number.");
		passes("lsn", new String[] { "1234567890120" });
		// lsn takes 13 digits: a changed last digit, a letter, 12 digits or 14 digits fails.
		refuses("lsn", new String[] { "1234567890121", "12345678901x0", "123456789012", "12345678901205" }, "[In] is not a valid number.");
		passes("psn", new String[] { "1234567890123" });
		refuses("psn", new String[] { "1234567890124", "123456789012" }, "[In] is not a valid personal number.");
		// Separators - and / are accepted; 2024-02-29 passes as a leap day while 2023 and 1900 are
		// not leap years, and month 13, April 31, seven digits and letters fail.
		passes("date", new String[] { "20240229", "2000-02-29", "2023/12/31" });
		refuses("date", new String[] { "20230229", "19000229", "20231301", "2023-04-31", "2023010", "2023ab01" },
				"[In] is not a valid date (yyyyMMdd).");
	}

	@Test
	public void fileNames() {
		// Extensions are matched regardless of case and reported lower-cased; "exe.txt" passes
		// because only the last extension counts.
		refuses("fileupload", new String[] { "setup.EXE" }, "[In]: files of type exe are not allowed.");
		refuses("fileupload", new String[] { "run.sh" }, "[In]: files of type sh are not allowed.");
		passes("fileupload", new String[] { "photo.png", "exe.txt" });
		// Refused are .. segments with either separator, a leading / or \ and a drive-like colon;
		// ".." inside a name, as in "a..b.txt", passes.
		refuses("filedownload", new String[] { "../etc/passwd", "a/../../b", "a\\..\\b", "/etc/passwd", "\\share", "c:x.txt" },
				"[In] is not an allowed file path.");
		passes("filedownload", new String[] { "docs/a.txt", "a..b.txt" });
	}
}
