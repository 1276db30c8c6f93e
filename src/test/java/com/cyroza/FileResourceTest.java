/*
 * Tests reading and saving a found resource and the details it reports, for a hit in a folder and
 * a hit in a jar.
 */
package com.cyroza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileResourceTest {

	/**
	 * The raw bytes of the test resource conf/a.js, which both save methods should write
	 * unchanged.
	 */
	private static final String A_JS = "var a = 1;\nvar b = 2;\n";

	@TempDir
	File tmp;

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	void readsTextAndStream() throws IOException {
		FileResource a = DirResourceFinder.findResource("conf/a.js");
		// Text content joins lines with "\n\r" and drops the final line break, unlike the raw
		// bytes in A_JS.
		assertEquals("var a = 1;\n\rvar b = 2;", a.getFileContent());
		// conf/sub/c.js is an empty resource.
		assertEquals("", DirResourceFinder.findResource("conf/sub/c.js").getFileContent());
		InputStream in = a.getInputStream();
		assertEquals('v', in.read());
		in.close();
	}

	@Test
	void savesAsFileKeepingAnExistingOneUnlessOverride() throws IOException {
		FileResource a = DirResourceFinder.findResource("conf/a.js");
		File target = new File(tmp, "a.js");
		Files.write(target.toPath(), "old".getBytes("UTF-8"));
		// With override false, an existing target keeps its content.
		a.saveAsFile(target, false);
		assertEquals("old", read(target));
		a.saveAsFile(target, true);
		assertEquals(A_JS, read(target));
	}

	@Test
	void savesToDirMakingItAndRefusesAPlainFile() throws IOException {
		final FileResource a = DirResourceFinder.findResource("conf/a.js");
		// Missing parent folders are created, and the returned file is the folder plus the
		// resource's file name.
		final File saved = a.saveToDir(new File(tmp, "out/deep").getPath(), false);
		assertEquals(new File(tmp, "out/deep/a.js"), saved);
		assertEquals(A_JS, read(saved));
		// A path that names a plain file is refused even with override true.
		assertThrows(IOException.class, () -> a.saveToDir(saved.getPath(), true));
		// Makes busy/a.js a directory, so saving a.js into busy cannot write a file there.
		assertTrue(new File(tmp, "busy/a.js/inner").mkdirs());
		assertThrows(IOException.class, () -> a.saveToDir(new File(tmp, "busy").getPath(), true));
	}

	@Test
	void tellsDetailsOfAJarHit() throws IOException {
		File jar = DirResourceFinderTest.writeJar(tmp);
		List<FileResource> files = new ArrayList<FileResource>();
		new DirResourceFinder("c.js").findFileInMatchedDirResource(
				DirResourceFinderTest.jarUrl(jar, "conf/"), files);
		FileResource c = files.get(0);
		assertEquals("c.js", c.getFileName());
		// The folder name is only the last folder above the file, not the full path under conf.
		assertEquals("sub", c.getDirName());
		assertEquals("conf/sub/c.js", c.getEntryName());
		assertTrue(c.isJarFile());
		assertEquals(jar.toURI().toURL().toString(), c.getJarFileUrl().toString());
		// Both sides are cut to whole seconds before comparing, so a difference below one second
		// does not fail.
		assertEquals(jar.lastModified() / 1000, c.getLastModify() / 1000);
		assertEquals(c, new FileResource(c.getUrl()));
		// Equal URLs give equal resources with matching hash codes. The folder copy of the same
		// path is not equal because its URL differs.
		assertTrue(new HashSet<FileResource>(files).contains(new FileResource(c.getUrl())));
		assertNotEquals(c, DirResourceFinder.findResource("conf/sub/c.js"));
	}

	@Test
	void tellsDetailsOfAFolderHit() throws IOException {
		FileResource c = new DirResourceFinder("c.js").searchFileInDir("conf").get(0);
		File file = new File(c.getUrl().getFile());
		assertEquals("sub", c.getDirName());
		assertEquals(file.lastModified(), c.getLastModify());
		assertFalse(c.isJarFile());
		// A folder hit has no jar entry name and no jar URL.
		assertNull(c.getEntryName());
		assertNull(c.getJarFileUrl());
	}

}
