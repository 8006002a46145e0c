/*
 * FileFilter that accepts directories only and rejects plain files.
 */
package requisite.util;

import java.io.File;
import java.io.FileFilter;

/**
 * directory only file filter
 */
public class DirectoryFilter implements FileFilter{

	public boolean accept(File file) {
		return file.isDirectory();
	}
}
