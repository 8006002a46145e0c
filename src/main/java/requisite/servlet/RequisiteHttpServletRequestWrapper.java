package requisite.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import requisite.RequisiteUtility;
import requisite.exception.RuleValidationException;

/**
 * Serves parameters from the map built at construction, so later reads go through that map rather
 * than the raw request.
 */
public class RequisiteHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private final Map rmap;
	private String ruleid;

	public RequisiteHttpServletRequestWrapper(HttpServletRequest request) throws RuleValidationException {
		super(request);
		// If this throws RuleValidationException no wrapper is created, and the filter answers
		// with its error page.
		rmap = RequisiteUtility.getParameterMap(request); // validate
		ruleid = RequisiteUtility.getRuleId(request);
	}

	/**
	 * return first element of given key. return null if value is not set.
	 */
	public String getParameter(String name) {
		String[] values = (String[]) rmap.get(name);
		// For a multi-valued parameter only the first value is returned.
		return values == null ? null : values[0];
	}

	/**
	 * return the validated parameter Map
	 */
	public Map getParameterMap() {
		return rmap;
	}

	/**
	 * return String[] of given key, return null if unmatched key is given
	 */
	public String[] getParameterValues(String name) {
		return (String[]) rmap.get(name);
	}

	public String getRuleid() {
		return ruleid;
	}
}
