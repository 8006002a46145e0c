/*
 * Looks for configured character sequences in a non-empty value and either rewrites them or
 * rejects the value. The constructor parses the "erase" and "replace" options into paired lists;
 * validate then replaces every occurrence when "auto-correct" is set, otherwise throws
 * ValidationException on the first sequence found when "throw-error" is set. With neither option
 * the value passes unchanged.
 */
package requisite.validator.impl;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class SqlInjectionValidator extends AbstractValidator {
	private final boolean autoCorrect;
	private final boolean throwError;
	/**
	 * Paired lists: entry i of from is a sequence to find and entry i of to its replacement,
	 * filled from "erase" first, then "replace".
	 */
	private final List from = new LinkedList();
	private final List to = new LinkedList();

	

	public SqlInjectionValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		autoCorrect = new Cast(option.get("auto-correct")).cboolean();
		throwError = new Cast(option.get("throw-error")).cboolean();	
		buildSieve((String) option.get("erase"));		
		buildSieve((String) option.get("replace"));
		
	}
	/**
	 * Parses comma-separated "seq=replacement" entries; any entry that does not split into exactly
	 * two parts maps to "", so "--,;=:" yields "--" to "" and ";" to ":".
	 */
	private void buildSieve(String str) {
		if (None.isNone(str))
			return;

		String[] token = str.split("\\,");

		for (int idx = 0; idx < token.length; idx++) {										
			
			String[] pair = token[idx].split("\\=");
			
			from.add(pair[0]);
			to.add(pair.length==2 ? pair[1] : "");
		}
		
	}

	

	/**
	 * Empty values pass. With auto-correct the sieved sequences are replaced,
	 * with throw-error a value containing one of them is rejected.
	 * 
	 */
	public String validate(String value, String title, String exparam)
			throws ValidationException {
		if (None.isNone(value)) return value;
		
		// auto-correct is checked before throw-error, so it wins when both are set.
		if (autoCorrect) {
			return replace(value)	;			
		}else if (throwError) {
			for (int idx=0; idx<from.size();idx++) {
				if (value.indexOf((String)from.get(idx)) > -1) { 
					throw new ValidationException (getMessage(title));
				}				
			}
			return value;
		}		
		return value;
	}
	private String getMessage(String title){
		return messagePlugin.getMessage(getId(), title);
	}
	
	
	/**
	 * Pairs run in list order, each on the previous result; the local from and to shadow the
	 * fields, which are reached through this.
	 */
	private String replace(String value) {
		StringBuffer sb = new StringBuffer(value);

		for (int idx = 0; idx < from.size(); idx++) {
			String from = (String) this.from.get(idx);
			String to;
			int offset = sb.indexOf(from);
			while (offset != -1) {			
				to = (String) this.to.get(idx);
				sb = sb.replace(offset, offset+from.length(), to);
				// The search resumes after the inserted text so it is not matched again: "a--b--c"
				// with "--" to "" becomes "ab--c", then "abc".
				offset = sb.indexOf(from, offset + to.length());
			}
			
		}
		return sb.toString(); 
	}

}
