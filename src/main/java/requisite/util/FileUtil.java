package requisite.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FileUtil {

	/**
	 * files of dir accepted by filter, in name order, with those of the sub directories when recursive
	 */
	public static List listFiles(File dir, FileFilter filter, boolean recursive) {
		List list = new LinkedList();
		File[] files = dir.listFiles(filter);
		if (files != null) {
			Arrays.sort(files);
			list.addAll(Arrays.asList(files));
		}
		if (recursive) {
			File[] dirs = dir.listFiles(new DirectoryFilter());
			for (int idx = 0; dirs != null && idx < dirs.length; idx++) {
				list.addAll(listFiles(dirs[idx], filter, true));
			}
		}
		return list;
	}

	/**
	 * path of file under base with '/' separators, e.g. sub/join.xml
	 */
	public static String getRelativePath(File base, File file) {
		return base.toURI().relativize(file.toURI()).getPath();
	}

	/**
	 * path less its last extension, e.g. sub/join for sub/join.xml
	 */
	public static String getWithoutExtension(String path) {
		int dot = path.lastIndexOf('.');
		return dot > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) ? path.substring(0, dot) : path;
	}
}
