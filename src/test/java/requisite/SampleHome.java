package requisite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import requisite.core.Requisite;

/**
 * the sample home that the tests load, and homes of their own made from its configuration
 */
public class SampleHome {

	/**
	 * The build must set requisite.home, because every path below is built from it.
	 */
	public static final String PATH = System.getProperty("requisite.home");

	/**
	 * writes text to the file, making its folders
	 */
	public static File write(File file, String text) throws IOException {
		// Files are always given with a parent folder here, so getParentFile is not null.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * a rule file of the given forms, with the sample rule DTD
	 */
	public static File writeRules(File file, String forms) throws IOException {
		// The DTD is referenced by the file URI of the sample home, so rule files in a temporary
		// home still find it.
		return write(file, new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE requisite SYSTEM \"")
				.append(new File(PATH, "rules/rule.dtd").toURI()).append("\">\n<requisite>").append(forms)
				.append("</requisite>\n").toString());
	}

	/**
	 * a home in dir with the sample configuration and no rule file yet
	 */
	public static File copyConf(File dir) throws IOException {
		// Rule files are not copied, so a new home has no rules until a test writes some.
		String[] names = { "requisite.xml", "requisite.dtd", "message.xml", "message.dtd" };
		new File(dir, "conf").mkdirs();
		new File(dir, "rules").mkdirs();
		for (int idx = 0; idx < names.length; idx++) {
			// Files.copy refuses an existing target, so each home needs a fresh folder.
			Files.copy(new File(PATH, "conf/" + names[idx]).toPath(), new File(dir, "conf/" + names[idx]).toPath());
		}
		return dir;
	}

	/**
	 * sets the home and loads its configuration and rules
	 */
	public static void load(File home) throws Exception {
		// The home is set before refresh, because refresh reads its configuration from the home.
		RequisiteHome.setHome(home.getPath());
		Requisite.getInstance().refresh();
	}

	/**
	 * puts the sample home back
	 */
	public static void restore() throws Exception {
		load(new File(PATH));
	}
}
