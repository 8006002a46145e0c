/*
 * FileFilter that accepts only regular files whose name ends, ignoring case, with a dot and one of
 * the configured extensions.
 */
package requisite.util;

import java.io.File;
import java.io.FileFilter;

/**
 * file filter by extention
 */
public class ExtensionFileFilter implements FileFilter{

	private final String[] _extensions;

	/**
	 * @param extension extensions separated by ';'
	 */
	public ExtensionFileFilter(String extension){
		// Example: 'html;HTM' gives two entries, and both 'a.html' and 'b.Htm' are accepted.
		_extensions = extension.split("\\;");
	}

	public boolean accept(File file) {
		if(file != null && file.isFile()){
			for(int idx = 0; idx < _extensions.length; idx++){
				if(file.getName().toLowerCase().endsWith(new StringBuffer(".").append(_extensions[idx].toLowerCase()).toString())){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
	}
}
