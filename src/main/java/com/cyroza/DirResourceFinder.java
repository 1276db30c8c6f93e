/*
 * Finds files below a classpath directory whose names match a wildcard pattern and returns them as
 * FileResource objects. searchFileInDir asks the class loader for every URL of that directory,
 * optionally keeping only archive URLs, and findFileInMatchedDirResource dispatches each URL by
 * protocol. File URLs are walked with a FilenameFilter that collects matching files and all
 * subdirectories, recursing into them. Jar, zip and wsjar URLs are rewritten to jar form and
 * scanned entry by entry. searchSubDir and onlyFindInJar should be set before searching, and every
 * result is appended to one caller-supplied list.
 */
package com.cyroza;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

//将一个文件夹作为资源池
//1.尽量不用拷贝文件，只需要得到资源表示就可以很快起到缓存的作用
//2.当前版本支持jar file dir 和zip file 的文件模式搜索到文件
//3.支持一些通配符，定制搜索模式
public class DirResourceFinder {

	private FileNamePatten fp = null;

	/**
	 * When false, file directories are not recursed into and jar entries deeper than the requested
	 * directory are skipped.
	 */
	private boolean searchSubDir = true;

	/**
	 * When true, findDirResource keeps only jar, zip and wsjar URLs, so plain directories on the
	 * classpath are ignored.
	 */
	private boolean onlyFindInJar = false;

	public void setOnlyFindInJar(boolean onlyFindInJar) {
		this.onlyFindInJar = onlyFindInJar;
	}

	public void setSearchSubDir(boolean searchSub) {
		this.searchSubDir = searchSub;
	}

	public DirResourceFinder(String filePatten) {
		this.fp = new FileNamePatten(filePatten);
	}

	/**
	 * Returns null rather than an empty list when the class loader knows no such directory;
	 * results may come from several classpath roots that share the directory name.
	 */
	public List<FileResource> searchFileInDir(String dir) throws IOException {
		List<URL> dirUrl = findDirResource(dir);
		if (dirUrl == null || dirUrl.isEmpty()) {
			return null;
		}
		List<FileResource> files = new ArrayList<FileResource>();
		for (URL aurl : dirUrl) {
			findFileInMatchedDirResource(aurl, files);
		}
		return files;
	}

	public List<URL> findDirResource(String dir) throws IOException {
		// A trailing slash is appended, e.g. "js" becomes "js/", so the lookup names a directory
		// and a jar entry name derived from it ends with "/", which isInSubDir relies on.
		if (dir != null && dir.length() > 0 && !dir.endsWith("/")) {
			dir += "/";
		}
		// One URL comes back per classpath root holding the directory, e.g. both a folder and a
		// jar that contain "js/".
		Enumeration<URL> urls = getClass().getClassLoader().getResources(dir);
		if (urls == null) {
			return null;
		}
		List<URL> result = new ArrayList<URL>();
		while (urls.hasMoreElements()) {
			URL u = urls.nextElement();
			if (this.onlyFindInJar) {
				String protocol = u.getProtocol();
				if ("jar".equalsIgnoreCase(protocol)
						|| "zip".equalsIgnoreCase(protocol)
						|| "wsjar".equalsIgnoreCase(protocol))
					result.add(u);
			} else {
				result.add(u);
			}
		}
		return result;
	}

	/**
	 * Looks up one named resource through the same class loader and returns null when it is
	 * absent; the name pattern is not applied.
	 */
	public static FileResource findResource(String resourceName) {
		URL url = DirResourceFinder.class.getClassLoader().getResource(
				resourceName);
		if (url == null)
			return null;
		return new FileResource(url);
	}

	/**
	 * Appends into files and returns that list, or null when it is null or still empty; URLs with
	 * other protocols add nothing.
	 */
	public List<FileResource> findFileInMatchedDirResource(URL url,
			List<FileResource> files) {
		if (url == null) {
			return null;
		}
		String protocol = url.getProtocol();
		if ("file".equalsIgnoreCase(protocol)) {
			searchWithFileProtocol(url, files);
		} else if ("jar".equalsIgnoreCase(protocol)) {
			searchWithJarProtocol(url, files);
		} else if ("zip".equalsIgnoreCase(protocol)) {
			// 其实这里仅仅是将 "zip:file:"的前缀更换成 "jar:file:"
			searchWithJarProtocol(transZipToJar(url), files);
		} else if ("wsjar".equalsIgnoreCase(protocol)) {
			searchWithJarProtocol(transWsjarToJar(url), files);
		}
		return (files == null || files.isEmpty()) ? null : files;
	}

	/**
	 * E.g. "zip:/a/b.jar!/js/" becomes "jar:file:/a/b.jar!/js/"; if the rewritten text is not a
	 * valid URL the unchanged URL is returned.
	 */
	private URL transZipToJar(URL url) {
		try {
			String _url = url.toExternalForm();
			_url = _url.replace("zip:", "jar:file:");
			return new URL(_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return url;
		}
	}

	/**
	 * Swaps only the scheme, e.g. "wsjar:file:/a.jar!/js/" becomes "jar:file:/a.jar!/js/", falling
	 * back to the unchanged URL.
	 */
	private URL transWsjarToJar(URL url) {
		try {
			String _url = url.toExternalForm();
			_url = _url.replace("wsjar:", "jar:");
			return new URL(_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return url;
		}
	}

	public void searchWithFileProtocol(URL url, List<FileResource> files) {
		assert (url != null);

		File f;
		try {
			f = new File(url.toURI());
		} catch (URISyntaxException e1) {
			// 路径中有空格的时候就会异常
			f = new File(url.getFile());
		}
		List<File> fs = null;
		List<File> ds = null;
		FilenamePattenFilter fl = new FilenamePattenFilter();
		// A URL that is missing or names a plain file leaves both lists null, so nothing is added.
		if (f.exists() && f.isDirectory()) {
			// The filter collects entries as a side effect; accept always returns false, so the
			// array list() returns is empty and is discarded.
			f.list(fl);
			fs = fl.getFiles();
			ds = fl.getDirs();
		}

		if (fs != null && !fs.isEmpty()) {
			for (File afile : fs) {
				files.add(new FileResource(afile));
			}
		}
		if (searchSubDir && ds != null && !ds.isEmpty()) {
			for (File adir : ds) {
				try {
					// Each subdirectory is searched with a fresh filter, so recursion goes
					// depth-first through the whole tree.
					searchWithFileProtocol(adir.toURL(), files);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

		fl.clear();
	}

	/**
	 * Scans every entry of the whole archive and keeps files whose names start with the URL's
	 * entry name, e.g. for "jar:file:/x.jar!/js/" the prefix "js/" admits "js/a.js" and, with
	 * subdirectories on, "js/lib/b.js".
	 */
	public void searchWithJarProtocol(URL url, List<FileResource> files) {
		assert (url != null);

		try {
			JarURLConnection jarConn = (JarURLConnection) url.openConnection();
			JarFile jar = jarConn.getJarFile();

			String theDirEntryName = jarConn.getEntryName();
			Enumeration<JarEntry> je = jar.entries();

			while (je.hasMoreElements()) {
				JarEntry aje = je.nextElement();
				// 如果要定制搜索模式，这里可以修改，
				if (aje.isDirectory()) {// contine directory onlys
					continue;
				}

				String entryName = aje.getName();
				if (entryName.startsWith(theDirEntryName)) {
					int pos = entryName.lastIndexOf("/");
					if (!searchSubDir && isInSubDir(entryName, theDirEntryName))
						continue;
					// Takes the text after the last slash, e.g. "js/lib/b.js" gives "b.js"; with
					// no slash pos is -1 and the whole name is kept.
					String fileName = entryName.substring(pos + 1);
					if (isFileMatchs(fileName)) {
						// The leading "/" replaces the entry part after "!", giving e.g.
						// "jar:file:/x.jar!/js/a.js".
						URL theEntryUrl = new URL(url, "/" + entryName);
						FileResource fr = new FileResource(theEntryUrl);
						fr.setJarAttr(url, entryName);
						// The time comes from the connection to the searched directory URL, so
						// every entry found in one call gets the same value.
						fr.setLastModify(jarConn.getLastModified());
						files.add(fr);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether filePath lies deeper than directly under dir: with dir "js/", "js/a.js"
	 * leaves "a.js" (false) and "js/lib/b.js" leaves "lib/b.js" (true). Callers pass only paths
	 * that start with dir.
	 */
	private boolean isInSubDir(String filePath, String dir) {
		String temp = filePath.substring(dir.length());
		if (dir.endsWith("/")) {
			if (temp.indexOf("/") != -1)
				return true;
			else
				return false;
		} else {
			// Without a trailing slash a direct child leaves text starting with "/", e.g. dir "js"
			// and "js/a.js" leave "/a.js", whose last slash is at 0.
			if (temp.lastIndexOf("/") != 0)
				return true;
			else
				return false;
		}

	}

	public boolean isFileMatchs(String fileName) {
		if (fileName == null)
			return false;
		if (fp == null)
			return true;
		return fp.isMatch(fileName);
	}

	/**
	 * Inner class so accept can reach the outer pattern. Its lists are created lazily and stay
	 * null when nothing of that kind is seen.
	 */
	class FilenamePattenFilter implements FilenameFilter {

		private List<File> files = null;
		private List<File> dirs = null;

		public FilenamePattenFilter() {
		}

		public void clear() {
			if (files != null) {
				files.clear();
				files = null;
			}
			if (dirs != null) {
				dirs.clear();
				dirs = null;
			}
		}

		public List<File> getDirs() {
			return dirs;
		}

		public List<File> getFiles() {
			return files;
		}

		@Override
		public boolean accept(File dir, String name) {

			File finded = new File(dir, name);
			// Directories are collected whatever their names, so recursion can look inside them;
			// only plain files are tested against the pattern.
			if (finded.isDirectory()) {
				if (dirs == null) {
					dirs = new ArrayList<File>();
				}
				dirs.add(finded);
			} else if (isFileMatchs(name)) {
				if (files == null) {
					files = new ArrayList<File>();
				}
				files.add(finded);
			}
			// let File selfed accept_filename.
			return false;
		}

	}

}
