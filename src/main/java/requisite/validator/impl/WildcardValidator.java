/*
 * Rejects a non-empty value that does not fully match a wildcard, where * is any run of chars, ?
 * is one char and ; separates alternatives. The wildcard comes from the "wildcard" option,
 * compiled once, or else from exparam on each call; with neither, RequisiteRuntimeException is
 * thrown.
 */
package requisite.validator.impl;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import requisite.exception.RequisiteRuntimeException;
import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class WildcardValidator extends AbstractValidator {
	/**
	 * *, ? and ; are absent because they are converted below rather than escaped.
	 */
	private final Pattern escapePattern = Pattern.compile("(\\.|\\\\|\\[|\\]|\\^|\\$|\\+|\\{|\\}|\\(|\\)|\\|)");// {.,\\,[,],^,$,+,{,},(,),|}
	private final Pattern asteriskPattern = Pattern.compile("\\*");
	private final Pattern questionmarkPattern = Pattern.compile("\\?");
	private final Pattern multiplePattern = Pattern.compile("\\;");
	/**
	 * Null when the "wildcard" option is absent or empty.
	 */
	private final Pattern pattern;
	private final boolean ignoreCase;

	public WildcardValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		String wildcard = (String) option.get("wildcard");
		this.ignoreCase = new Cast(option.get("ignore-case")).cboolean();		
		this.pattern = wildcard == null || wildcard.length() == 0 ? null
				: compileWildcardPattern(wildcard, ignoreCase);
	}

	/**
	 * Empty values pass. The wildcard comes from the "wildcard" option, or
	 * else from exparam.
	 * 
	 */
	public String validate(String value, String title, String exparam)
			throws ValidationException {
		if (None.isNone(value))
			return value;
		Pattern local = pattern == null && exparam != null && exparam.length() > 0 ? compileWildcardPattern(exparam, ignoreCase) : pattern;
		if (local== null) {
			throw new RequisiteRuntimeException("WildcardValidator, wildcard not defined!");
		}		
		Matcher matcher = local.matcher(value);
		if (!matcher.matches()) {
			// The message carries exparam only when the wildcard came from it.
			String message = pattern == null ?
					messagePlugin.getMessage(getId(), title, exparam):
					messagePlugin.getMessage(getId(), title);				
			throw new ValidationException(message);
		}
		return value;
	}
	
	/**
	 * Example: "*.txt;a?c" is escaped to "*\.txt;a?c", converted to "(.*)\.txt;a(.)c", split to
	 * "(.*)\.txt)|(a(.)c" and wrapped as "((.*)\.txt)|(a(.)c)", so "x.txt" and "abc" match.
	 */
	public Pattern compileWildcardPattern(String wildcard, boolean ignoreCase) {
		// Escape regex
		Matcher escapeMatcher = escapePattern.matcher(wildcard);
		wildcard = escapeMatcher.replaceAll("\\\\$1");
							
		// Convert to regex
		Matcher asteriskMatcher = asteriskPattern.matcher(wildcard);			
		// Escaping must run first, or the dot and parentheses inserted here would themselves be
		// escaped.
		wildcard = asteriskMatcher.replaceAll("(.*)");
				
		Matcher questionmarkMatcher = questionmarkPattern.matcher(wildcard);
		wildcard = questionmarkMatcher.replaceAll("(.)");
				
		Matcher multipleMatcher = multiplePattern.matcher(wildcard);
		wildcard = multipleMatcher.replaceAll(")|(");
				
		// The outer parentheses close the ")|(" put in for each ;, making every alternative a
		// balanced group.
		wildcard = "(" + wildcard + ")";		
		return ignoreCase ? Pattern.compile(wildcard, Pattern.CASE_INSENSITIVE) : Pattern.compile(wildcard);
	}
}
