/*
 * Tests the finder against a class path that mixes the test resource folder with a jar written on
 * the fly, both holding a conf directory. Most tests load a second copy of the finder through an
 * isolated class loader, drive it by reflection and compare its hits as sorted protocol-and-path
 * strings. The rest call the finder directly, either on the test's own class path or on hand-built
 * archive URLs.
 */
package com.cyroza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirResourceFinderTest {

	/**
	 * JUnit gives each test a fresh folder, so every test writes its own res.jar.
	 */
	@TempDir
	File tmp;

	/** Writes a jar that holds conf/a.js, conf/notes.txt and conf/sub/c.js. */
	static File writeJar(File folder) throws IOException {
		File jar = new File(folder, "res.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// Names ending in "/" become directory entries with no content; each file entry holds "in
		// jar " plus its name.
		for (String name : new String[] { "conf/", "conf/a.js", "conf/notes.txt",
				"conf/sub/", "conf/sub/c.js" }) {
			out.putNextEntry(new JarEntry(name));
			if (!name.endsWith("/"))
				out.write(("in jar " + name).getBytes("UTF-8"));
		}
		// Closing writes the jar's central directory, and the jar cannot be read until then.
		out.close();
		return jar;
	}

	static URL jarUrl(File jar, String entry) throws MalformedURLException {
		// Builds a URL such as "jar:file:/tmp/x/res.jar!/conf/", with the archive URL before "!/"
		// and the entry after it.
		return new URL("jar:" + jar.toURI().toURL() + "!/" + entry);
	}

	/**
	 * The finder searches the class path of the loader that loaded it, so the library is loaded
	 * again by one that sees its classes, the test resources and the test jar.
	 */
	private Object finderSeeingJar(String patten) throws Exception {
		URL[] path = {
				DirResourceFinder.class.getProtectionDomain().getCodeSource().getLocation(),
				getClass().getProtectionDomain().getCodeSource().getLocation(),
				writeJar(tmp).toURI().toURL() };
		// With a null parent the new loader does not fall back to the application class path. The
		// loaded class is therefore a different class from the imported one, and the tests must
		// reach it through call().
		Class<?> finder = new URLClassLoader(path, null).loadClass(DirResourceFinder.class.getName());
		return finder.getConstructor(String.class).newInstance(patten);
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		// Takes the first public method with a matching name and argument count. A boolean
		// argument is boxed here and unboxed by invoke.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(target, args);
		}
		throw new NoSuchMethodException(name);
	}

	/** Each hit as its protocol and its path under conf/, such as "jar sub/c.js". */
	private static String hits(Object found) {
		Set<String> hits = new TreeSet<String>();
		for (Object fr : (List<?>) found) {
			String url = fr.toString();
			// "jar:file:/t/res.jar!/conf/sub/c.js" yields "jar sub/c.js". This relies on a hit's
			// toString giving its URL, which the last test also expects.
			hits.add(url.substring(0, url.indexOf(':')) + " "
					+ url.substring(url.lastIndexOf("conf/") + 5));
		}
		return hits.toString();
	}

	@Test
	void searchesFoldersAndJarsWithTheirSubfolders() throws Exception {
		Object finder = finderSeeingJar("*.js,*.css");
		// The file hits assume the test resources hold conf/a.js, conf/b.css and conf/sub/c.js.
		// notes.txt in the jar fails both patterns.
		assertEquals("[file a.js, file b.css, file sub/c.js, jar a.js, jar sub/c.js]",
				hits(call(finder, "searchFileInDir", "conf")));
		// A directory that is on no class path gives null, not an empty list.
		assertNull(new DirResourceFinder("*").searchFileInDir("missing"));
	}

	@Test
	void leavesSubfoldersOutInFoldersAndJars() throws Exception {
		Object finder = finderSeeingJar("*.js,*.css");
		call(finder, "setSearchSubDir", false);
		assertEquals("[file a.js, file b.css, jar a.js]",
				hits(call(finder, "searchFileInDir", "conf")));
	}

	@Test
	void searchesOnlyJarsWhenAsked() throws Exception {
		Object finder = finderSeeingJar("*.js,*.css");
		call(finder, "setOnlyFindInJar", true);
		assertEquals("[jar a.js, jar sub/c.js]", hits(call(finder, "searchFileInDir", "conf")));
	}

	@Test
	void listsEveryPlaceOfADirectory() throws Exception {
		Set<String> places = new TreeSet<String>();
		// Expects one directory URL from the resource folder and one from the jar.
		for (Object url : (List<?>) call(finderSeeingJar("*"), "findDirResource", "conf")) {
			assertTrue(url.toString().endsWith("conf/"), url.toString());
			places.add(((URL) url).getProtocol());
		}
		assertEquals("[file, jar]", places.toString());
	}

	@Test
	void findsOneResourceByName() {
		FileResource a = DirResourceFinder.findResource("conf/a.js");
		assertEquals("a.js", a.getFileName());
		assertEquals("conf", a.getDirName());
		// A name that is not found gives null.
		assertNull(DirResourceFinder.findResource("conf/none.js"));
	}

	@Test
	void searchesDirectoryUrlsOfEveryArchiveProtocol() throws Exception {
		File jar = writeJar(tmp);
		DirResourceFinder finder = new DirResourceFinder("*.js");
		// Stands in for an application server's handler: the finder rewrites these URLs and never
		// opens them.
		URLStreamHandler server = new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				throw new IOException("not opened: " + u);
			}
		};
		String path = jar.getAbsolutePath() + "!/conf/";
		// new URL with an explicit handler is needed because the platform has no handler for zip
		// or wsjar. The results show both forms turned into plain jar URLs.
		for (URL url : new URL[] { jarUrl(jar, "conf/"), new URL(null, "zip:" + path, server),
				new URL(null, "wsjar:file:" + path, server) }) {
			List<FileResource> files = new ArrayList<FileResource>();
			// The finder adds to the list it is given and returns that same list.
			assertSame(files, finder.findFileInMatchedDirResource(url, files));
			assertEquals("[" + jarUrl(jar, "conf/a.js") + ", " + jarUrl(jar, "conf/sub/c.js") + "]",
					files.toString(), url.toString());
		}
		List<FileResource> none = new ArrayList<FileResource>();
		// An unknown protocol returns null and adds nothing.
		assertNull(finder.findFileInMatchedDirResource(new URL(null, "other:" + path, server), none));
		assertTrue(none.isEmpty());
	}

}
