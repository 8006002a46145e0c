/*
 * Loads every rule file under the configured rule directory into one map through RuleSaxHandler,
 * and answers lookups from it. The map holds three kinds of entries. Form ids such as
 * "/login_POST" map to lists of Rule, input ids such as "/login_POST<zip>" map to a Rule, and
 * "relative path$" maps to the ids loaded from that file. The single instance registers as an
 * Observer of Requisite and loads once at class initialisation. A refresh builds a new map and
 * swaps the reference only at the end, so lookups, which take no lock, see either the old map or
 * the complete new one.
 */
package requisite.rule;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import requisite.RequisiteHome;
import requisite.core.Requisite;
import requisite.core.RequisiteConfig;
import requisite.exception.RequisiteException;
import requisite.util.ExtensionFileFilter;
import requisite.util.FileUtil;

public class RuleMapper implements Observer {

	/**
	 * Static initialisers run in textual order, so this is assigned before the static block uses
	 * it.
	 */
	private static RuleMapper mapper = new RuleMapper();

	/**
	 * Passed to FileUtil.listFiles to choose which files under the folder are parsed.
	 */
	private FileFilter fileFilter = new ExtensionFileFilter("xml");

	/**
	 * Volatile because refresh replaces it whole while the static getters read it without
	 * synchronisation.
	 */
	private volatile Map rulemap;

	/**
	 * Global rule string from the config, kept after each full refresh for the fallback rules
	 * built by getRule.
	 */
	private String grule;

	static {
		// A failed first load is only logged, and rulemap stays null until a later refresh
		// succeeds.
		try {
			Requisite.getInstance().addObserver(mapper);
			mapper.refresh();
		} catch (RequisiteException e) {
			e.printStackTrace(Requisite.getErrorLogger().getWriter());
		}
	}

	private RuleMapper() {
	}

	public static RuleMapper getInstance() {
		return mapper;
	}

	/**
	 * Resolves the rule folder: "#home/rules" becomes the home path plus "/rules", and a relative
	 * "rules" is taken under the home directory. It logs and throws if the setting is empty or the
	 * folder does not exist.
	 */
	protected File getRuleDirectory() throws RequisiteException {
		RequisiteConfig config = Requisite.getConfig();
		String dir = config.getRuleDirectory();

		if (dir == null || dir.length() == 0) {
			String message = "rule-directory was not set in requisite.xml";
			Requisite.getErrorLogger().println(message);
			throw new RequisiteException(message);
		}

		if (dir.indexOf("#home") > -1) {
			// quoteReplacement keeps "\" or "$" in the home path from being read as replacement
			// syntax.
			dir = dir.replaceAll("\\#home", Matcher.quoteReplacement(RequisiteHome.getHome()));
		}
		File folder = new File(dir);
		if (!folder.isAbsolute()) {
			folder = new File(new File(RequisiteHome.getHome()), dir);
		}
		if (!folder.exists()) {
			String message = new StringBuffer().append(
					"rule-directory does not exist: ").append(folder.getPath())
					.append("\ncheck rule-directory in requisite.xml")
					.toString();
			Requisite.getErrorLogger().println(message);
			throw new RequisiteException(message);
		}

		return folder;
	}

	/**
	 * Full reload. One handler parses all files into the same fresh map, so its duplicate-form
	 * check spans files. Any exception escapes before the assignment below, which leaves the
	 * previous map in use.
	 */
	public synchronized void refresh() throws RequisiteException {
		try {
			RequisiteConfig config = Requisite.getConfig();
			File folder = getRuleDirectory();
			String grule = config.getGRule();
			Map nmapper = new LinkedHashMap();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Validating parse; together with RuleSaxHandler.error rethrowing, a validation error
			// aborts the reload.
			factory.setValidating(true);
			factory.setNamespaceAware(false);

			SAXParser saxParser = factory.newSAXParser();

			RuleSaxHandler handler = new RuleSaxHandler(nmapper, grule);

			List files = FileUtil.listFiles(folder, fileFilter, true);
			Iterator i = files.iterator();
			while (i.hasNext()) {
				File peer = (File) i.next();
				// The relative path with its extension dropped and backslashes turned into
				// slashes, so the "$" key is the same on every platform.
				String path = FileUtil.getWithoutExtension(
						FileUtil.getRelativePath(folder, peer)).replaceAll(
						"\\\\", "/");
				System.out.println(new StringBuffer().append("Requsite : Loading rules... ").append(peer.getAbsolutePath()).toString());
				// startDocument resets the handler's id list, so getFileRuleIdList then returns
				// only this file's ids.
				saxParser.parse(peer, handler);
				// "<relative path>$" holds the ids of the rules loaded from that file
				nmapper.put(new StringBuffer().append(path).append("$").toString(),
						handler.getFileRuleIdList());
			}
			// grule is stored after the map, and only when every file has parsed.
			this.rulemap = nmapper;
			this.grule = grule;
		} catch (ParserConfigurationException e) {
			Requisite.getErrorLogger().println(e.getMessage());
			throw new RequisiteException(e.getMessage(), e);
		} catch (SAXParseException e) {
			String message = new StringBuffer()
					.append(e.getMessage())
					.append("\n")
					.append(e.getSystemId())
					.append(", ")
					.append(e.getLineNumber())
					.append(", line, ")
					.append(e.getColumnNumber())
					.append(" column").toString();
			Requisite.getErrorLogger().println(message);
			throw new RequisiteException(message, e);
		} catch (SAXException e) {
			Requisite.getErrorLogger().println(e.getMessage());
			throw new RequisiteException(e.getMessage(), e);
		} catch (IOException e) {
			Requisite.getErrorLogger().println(e.getMessage());
			throw new RequisiteException(e.getMessage(), e);
		}
	}

	/**
	 * Reparses one file, given relative to the rule directory. It copies this.rulemap, so it needs
	 * an earlier successful refresh(). It does not update grule.
	 */
	public synchronized void refresh(final String rpath) throws RequisiteException {
		try {
			RequisiteConfig config = Requisite.getConfig();
			File folder = getRuleDirectory();
			File file = new File(folder, rpath);
			
			String grule = config.getGRule();
			Map nmapper = new LinkedHashMap();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(true);
			factory.setNamespaceAware(false);

			SAXParser saxParser = factory.newSAXParser();

			// The duplicate-form check here sees only this file's entries; putAll below replaces
			// any equal key already in the copied map.
			RuleSaxHandler handler = new RuleSaxHandler(nmapper, grule);

			String path = FileUtil.getWithoutExtension(
					FileUtil.getRelativePath(folder, file)).replaceAll("\\\\", "/");
			System.out.println(new StringBuffer().append("Requsite : Re-Loading rule... ").append(file.getAbsolutePath()).toString());
			saxParser.parse(file, handler);
			nmapper.put(new StringBuffer().append(path).append("$").toString(), 
					handler.getFileRuleIdList());
			
			// drop the rules previously loaded from this file before merging the new ones
			Map rulemap = new LinkedHashMap(this.rulemap);
			List eraseList = (List)rulemap.get(new StringBuffer().append(path).append("$").toString());
			// With no ids recorded for the path, the old "$" entry is left for putAll to
			// overwrite.
			if(null != eraseList && !eraseList.isEmpty()){
				Iterator i = eraseList.iterator();
				while (i.hasNext()) {
					String id = (String) i.next();
					rulemap.remove(id);
				}
				
				rulemap.remove(new StringBuffer().append(path).append("$").toString());
			}
			
			rulemap.putAll(nmapper);
			this.rulemap = rulemap;
			
		} catch (ParserConfigurationException e) {
			Requisite.getErrorLogger().println(e.getMessage());
			throw new RequisiteException(e.getMessage(), e);
		} catch (SAXParseException e) {
			String message = new StringBuffer()
					.append(e.getMessage())
					.append("\n")
					.append(e.getSystemId())
					.append(", ")
					.append(e.getLineNumber())
					.append(", line, ")
					.append(e.getColumnNumber())
					.append(" column").toString();
			Requisite.getErrorLogger().println(message);
			throw new RequisiteException(message, e);
		} catch (SAXException e) {
			Requisite.getErrorLogger().println(e.getMessage());
			throw new RequisiteException(e.getMessage(), e);
		} catch (IOException e) {
			Requisite.getErrorLogger().println(e.getMessage());
			throw new RequisiteException(e.getMessage(), e);
		}
	}

	/**
	 * Called on Requisite notifications and always does a full reload. Failures are logged and
	 * reported, not rethrown. When arg is a StringBuffer, a success or fail line is appended to it
	 * for the caller.
	 */
	public void update(Observable o, Object arg) {
		try {
			refresh();
			if (arg instanceof StringBuffer) {
				StringBuffer sb = (StringBuffer) arg;
				sb.append("[SUCCESS] Refresh requisite Rule from RuleMapper\r\n");
			}
		} catch (RequisiteException e) {
			e.printStackTrace(Requisite.getErrorLogger().getWriter());
			if (arg instanceof StringBuffer) {
				StringBuffer sb = (StringBuffer) arg;
				sb.append("== [FAIL] Refresh requisite Rule from RuleMapper")
						.append(e.getMessage()).append("\r\n");
			}
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public static Map getRuleMap() {
		return getInstance().rulemap;
	}

	public static Rule[] getRules(String ruleid) {
		return getRules(ruleid, null);
	}

	/**
	 * Tries the method-specific form first, then the method-less one: ("login","post") looks up
	 * "/login_POST", then "/login". It returns an empty array when neither exists.
	 */
	public static Rule[] getRules(String ruleid, String method) {
		Object formRuleIdList = getInstance().rulemap
				.get(makeFormRuleId(ruleid, method));

		if (formRuleIdList == null) {
			formRuleIdList = getInstance().rulemap.get(makeFormRuleId(ruleid,
					null));
			if (formRuleIdList == null
					|| !(formRuleIdList instanceof List)) {
				return new Rule[0];
			}
		}

		List list = (List) formRuleIdList;
		return (Rule[]) list.toArray(new Rule[list.size()]);
	}

	/**
	 * Looks up "/ruleid<inputName>". When that is absent it builds a Rule under form "unknown"
	 * that carries only the global keywords; this Rule is not stored in the map.
	 */
	public static Rule getRule(String ruleid, String inputName) {
		Rule rule = (Rule) getInstance().rulemap.get(makeInputRuleId(ruleid,
				null, inputName, null));
		if (rule == null) {
			rule = new Rule("unknown", null, getInstance().grule,
					inputName, inputName, null, null);
		}
		return rule;
	}

	/**
	 * Once a method-specific form exists, the input is searched only under it. method must be
	 * non-null when no rule is found, because of method.toUpperCase().
	 */
	public static Rule getRule(String ruleid, String method, String inputName) {
		Rule rule = null;

		if (getInstance().rulemap.get(makeFormRuleId(ruleid, method)) != null) {
			rule = (Rule) getInstance().rulemap.get(makeInputRuleId(ruleid,
					method, inputName, null));
		} else {
			rule = (Rule) getInstance().rulemap.get(makeInputRuleId(ruleid, null, inputName, null));
		}

		if (rule == null) {
			rule = new Rule("unknown", method.toUpperCase(),
					getInstance().grule, inputName, inputName, null, null);
		}

		return rule;
	}

	/**
	 * Within the chosen form, the parent-qualified input id is tried before the bare name:
	 * "/login_POST</addr/zip>", then "/login_POST<zip>".
	 */
	public static Rule getRule(String ruleid, String method, String inputName,
			String parent) {
		Rule rule = null;

		if (getInstance().rulemap.get(makeFormRuleId(ruleid, method)) != null) {
			rule = (Rule) getInstance().rulemap.get(makeInputRuleId(ruleid,
					method, inputName, parent));
			if (rule == null)
				rule = (Rule) getInstance().rulemap.get(makeInputRuleId(ruleid,
						method, inputName, null));
		} else {
			rule = (Rule) getInstance().rulemap.get(makeInputRuleId(ruleid,
					null, inputName, parent));
			if (rule == null)
				rule = (Rule) getInstance().rulemap.get(makeInputRuleId(ruleid,
						null, inputName, null));
		}

		if (rule == null) {
			rule = new Rule("unknown", method.toUpperCase(),
					getInstance().grule, inputName, inputName, parent, null);
		}

		return rule;
	}

	/**
	 * Prints each entry to standard output. A Rule is shown as its keyword list, a List through
	 * toString, and anything else goes to standard error prefixed with "**".
	 */
	public static void debug() {

		Iterator i = getInstance().rulemap.keySet().iterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			Object o = getInstance().rulemap.get(id);
			if (o instanceof Rule) {
				Rule rule = (Rule) o;
				List list = rule.getKeywords();
				Iterator j = list.iterator();
				System.out.print(new StringBuffer().append(id).append(" = [").toString());
				while (j.hasNext()) {
					Keyword keyword = (Keyword) j.next();
					System.out.print(keyword);
					if (j.hasNext()) {
						System.out.print(",");
					} else {
						System.out.println("]");
					}
				}
			} else if (o instanceof List) {
				System.out.println(new StringBuffer().append(id).append(" = ")
						.append(o).toString());
			} else {
				System.err.println(new StringBuffer().append("**").append(id).append(" = ")
						.append(o.toString()).toString());
			}
		}
	}

	/**
	 * ("login","post") gives "/login_POST", and ("/login", null) gives "/login". ruleId must be
	 * non-null.
	 */
	public static String makeFormRuleId(String ruleId, String method) {
		if (!ruleId.startsWith("/"))
			ruleId = new StringBuffer().append("/").append(ruleId).toString();
		if (method != null && method.length() > 0)
			ruleId = new StringBuffer().append(ruleId).append("_").append(method.toUpperCase()).toString();
		return ruleId;
	}

	/**
	 * ("login","post","zip","addr") normalises the parent to "/addr/" and gives
	 * "/login_POST</addr/zip>"; with no parent the result is "/login_POST<zip>".
	 */
	public static String makeInputRuleId(String ruleId, String method,
			String inputName, String parent) {
		ruleId = makeFormRuleId(ruleId, method);
		if (parent != null && parent.length() > 0) {
			if (!parent.startsWith("/"))
				parent = new StringBuffer().append("/").append(parent).toString();
			if (!parent.endsWith("/"))
				parent = new StringBuffer().append(parent).append("/").toString();
			inputName = new StringBuffer().append(parent).append(inputName).toString();
		}
		return new StringBuffer().append(ruleId).append("<").append(inputName).append(">").toString();
	}
}
