/*
 * Tests the string replacement, class and resource loading and file filters of requisite.util
 * against small inputs and temporary files.
 */
package requisite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A replacement that does not return within ten seconds fails the test instead of hanging the
	 * run.
	 */
	@Test(timeout = 10000)
	public void replacesStrings() {
		// Each unescaped @ takes the next argument in order; "\@" gives a literal @ and uses no
		// argument, and an @ left after the arguments run out stays.
		assertEquals("a 1 b @ c 2", StringUtil.replaceAt("a @ b \\@ c @", new String[] { "1", "2" }));
		assertEquals("1 and 2 and @", StringUtil.replaceAt("@ and @ and @", new String[] { "1", "2" }));
		assertEquals("@", StringUtil.replaceAt("@", new String[0]));
		assertEquals("a--b--", StringUtil.replaceString("a.b.", ".", "--"));
		assertEquals("abc", StringUtil.replaceString("abc", "x", "y"));
		// An empty search string leaves the text unchanged.
		assertEquals("abc", StringUtil.replaceString("abc", "", "y"));
	}

	@Test
	public void loadsClassesAndResources() throws Exception {
		// Given constructor types and arguments, getInstance builds a StringBuffer holding "x";
		// the next call shows the class name is trimmed.
		assertEquals("x", ClassLoaderUtil.getInstance("java.lang.StringBuffer", new Class[] { String.class }, new Object[] { "x" })
				.toString());
		assertTrue(ClassLoaderUtil.getInstance(" java.util.LinkedList ") instanceof LinkedList);
		// getPackagePath gives the package with / separators, from an object or a class.
		assertEquals("requisite/util", ClassLoaderUtil.getPackagePath(new StringUtil()));
		assertEquals("java/lang", ClassLoaderUtil.getPackagePath(String.class));

		String name = ClassLoaderUtil.getPackagePath(StringUtil.class) + "/StringUtil.class";
		File copy = tmp.newFile();
		// copy writes a class-loader resource to a file, byte for byte, so its length equals the
		// class file's.
		ClassLoaderUtil.copy(name, copy);
		assertEquals(new File(StringUtil.class.getResource("StringUtil.class").toURI()).length(), copy.length());
		try {
			ClassLoaderUtil.getStream("requisite/nosuch.xml");
			fail();
		} catch (FileNotFoundException e) {
			assertEquals("name not found for current class loader : requisite/nosuch.xml", e.getMessage());
		}
	}

	@Test
	public void filtersFiles() throws Exception {
		// A folder named rules.xml checks that the filter refuses folders even when the name
		// matches.
		File folder = tmp.newFolder("rules.xml");
		// Extensions are split on ';' and matched regardless of case, as a.XML shows; "axml" has
		// no dot, so no extension.
		ExtensionFileFilter filter = new ExtensionFileFilter("xml;dtd");
		assertTrue(filter.accept(tmp.newFile("a.XML")));
		assertTrue(filter.accept(tmp.newFile("a.dtd")));
		assertFalse(filter.accept(tmp.newFile("axml")));
		assertFalse(filter.accept(folder));
		assertFalse(filter.accept(null));
		assertTrue(new DirectoryFilter().accept(folder));
		assertFalse(new DirectoryFilter().accept(tmp.newFile("b")));
	}
}
