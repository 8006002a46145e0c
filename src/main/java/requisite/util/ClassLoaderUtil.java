package requisite.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Classes and resources come from the current thread's context class loader, so inside a container
 * the web app's own classes and resources are found.
 */
public class ClassLoaderUtil {
	
	/**
	 *
	 * object with parameter
	 * 
	 * @param name full qualified class name
	 * @param classParam instance of fully-qualified Class. Null object not supported
	 * @param params instance of arguments object. Store null if null used in signature: new Object[]{null}
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	public static Object getInstance(String name, Class[] classParam, Object[] params)
		throws
			ClassNotFoundException,
			IllegalAccessException,
			InstantiationException,
			InvocationTargetException,
			NoSuchMethodException {

		// Unlike getStream, there is no fallback to the system class loader when the context class
		// loader is null.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// The name is trimmed, so whitespace around a configured class name is tolerated.
		Class clazz = classLoader.loadClass(name.trim());
		// getConstructor finds only public constructors whose parameter types match classParam
		// exactly; exceptions thrown by the constructor arrive wrapped in
		// InvocationTargetException.
		Constructor classConstructor = clazz.getConstructor(classParam);
		return classConstructor.newInstance(params);
	}

	/**
	 *
	 * object with no parameter
	 * 
	 * @param name full qualified class name
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static Object getInstance(String name)
	    throws
            ClassNotFoundException,
            IllegalAccessException,
            InstantiationException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		Class newClass = classLoader.loadClass(name.trim());
		// Needs a public no-argument constructor; Class.newInstance rethrows any exception the
		// constructor throws, even checked ones not declared here.
		return newClass.newInstance();
	}

	public static InputStream getStream(final String name) throws FileNotFoundException {
        final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Under a SecurityManager the lookup runs with this class's own permissions, not the
        // caller's.
        InputStream stream = (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                if (classLoader != null) {
                    return classLoader.getResourceAsStream(name);
                } else {
                    return ClassLoader.getSystemResourceAsStream(name);
                }
            }
        });

        // A missing resource is reported as FileNotFoundException instead of a null stream.
        if (stream == null) {
            throw new FileNotFoundException(
                    new StringBuffer("name not found for current class loader : ").append(name).toString());
        }
        
        return stream;
	}
	
	/**
	 * copy 'name' resource to target, closing stream automatically. 
	 * @param name path of resource, package path + file name e.g. about.html or requisite.conf. Hint: use getPackagePath()
	 * @param target copy target
	 * @throws FileNotFoundException if name cannot be found
	 * @throws IOException copy fail
	 */
	public static void copy(String name, File target) throws FileNotFoundException, IOException {
		// Opened before the try, so when the resource is missing nothing is opened and target is
		// never created.
		InputStream in = getStream(name);
		FileOutputStream out = null;
		try {
			byte[] buffer = new byte[4096];
			out = new FileOutputStream(target);
			int count = -1;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} finally {
			// Close errors are ignored; an exception from reading or writing still propagates.
			try {
				in.close();
			} catch (IOException ignored) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 
	 * @return package name of the object's class with '/' separators, e.g. requisite/util
	 */
	public static String getPackagePath(Object o) {
		return o.getClass().getPackage().getName().replace('.', '/');
	}

	/**
	 * 
	 * @return package name of the class with '/' separators, e.g. requisite/util
	 */
	public static String getPackagePath(Class c) {
		return c.getPackage().getName().replace('.', '/');
	}

}
