/*
 * Describes one located file, either on disk or an entry inside an archive, by its URL and by
 * derived name, parent directory name, archive entry and modification time. It reads or copies the
 * bytes through that URL. The URL constructor derives the names from the URL path, and the File
 * constructor takes them from the file system. DirResourceFinder then adds archive details through
 * setJarAttr and setLastModify. Identity is the URL hash code kept in id.
 */
package com.cyroza;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//作为一个文件的映射类，可以作为查询到得文件的资源
//将文件内容就看作为资源的内容，比如js文件，css文件，都可以方便的加载到javascript维护的数据结构中
//-----------相关辅助方法------（对js连接的合并可能有用）

public final class FileResource implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 为空对象，
	 */
	public final static FileResource NullFileResource = new FileResource();

	/**
	 * Set from the URL hash; equals and hashCode use this value alone.
	 */
	private int id = 0;

	// 该文件的位置(在jar里的用jar包装的URL) file:/// ,jar:file:/// or others
	private URL url = null;

	/**
	 * Holds the searched directory URL inside the archive as passed to setJarAttr; getJarFileUrl
	 * resolves the archive file from it.
	 */
	private URL jarFileUrl = null;

	// 文件名 or empty
	private String fileName = null;

	// 文件在zip file或者jar file里的位置
	private String entryName = null;

	// 最后的目录名 if null while the file package
	// under package root then nu package
	private String dirName = null;

	/**
	 * -1 marks an unknown time; the URL constructor leaves it there until setLastModify is called.
	 */
	private long lastModify = -1;

	private boolean isJarFile = false;

	// 使用null文件映射类对属性赋默认空值
	private FileResource() {
	}

	/**
	 * Throws on null. The names come from the path, e.g. "file:/x.jar!/js/a.js" gives fileName
	 * "a.js", and the text between the last two slashes gives dirName "js". A path whose only
	 * slash is at index 0 leaves dirName null.
	 */
	public FileResource(URL url) {
		if (url == null) {
			throw new NullPointerException("Null file error.");
		}
		this.url = url;// url maynot be exists?
		id = this.url.hashCode();
		String protocol = url.getProtocol();
		if ("jar".equals(protocol) || "zip".equalsIgnoreCase(protocol)
				|| "wsjar".equalsIgnoreCase(protocol)) {
			isJarFile = true;
		}
		String path = url.getPath();
		int i = path.lastIndexOf("/");
		if (i == -1) {
			fileName = path;
		} else {
			fileName = path.substring(i + 1);
			if (i > 0) {
				String temp = path.substring(0, i - 1);
				int j = temp.lastIndexOf("/");
				dirName = path.substring(j + 1, i);
			}
		}
	}

	/**
	 * Throws for null or a directory; if the URL cannot be formed, url stays null and id stays 0.
	 */
	public FileResource(File f) {
		if (f == null || f.isDirectory()) {
			throw new NullPointerException("Null file or directory error.");
		}
		this.fileName = f.getName();
		try {
			this.url = f.toURL();
			this.id = url.hashCode();
			this.dirName = f.getParentFile().getName();
			this.lastModify = f.lastModified();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	// 设置文件位置基本信息，一些特殊的jar包中
	public void setJarAttr(URL jarFileUrl, String entryName) {
		// A call with either argument null is ignored and keeps earlier values.
		if (jarFileUrl == null || entryName == null)
			return;
		this.entryName = entryName;
		this.jarFileUrl = jarFileUrl;
		this.isJarFile = true;
	}

	public int getId() {
		return id;
	}

	public URL getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public String getEntryName() {
		return entryName;
	}

	public String getDirName() {
		return dirName;
	}

	public void setLastModify(long l) {
		this.lastModify = l;
	}

	public long getLastModify() {
		return lastModify;
	}

	public boolean isJarFile() {
		return isJarFile;
	}

	/**
	 * Asks a connection on the stored directory URL for its archive, e.g. "jar:file:/x.jar!/js/"
	 * gives "file:/x.jar"; if the connection cannot be opened, the stored URL itself is returned.
	 */
	public URL getJarFileUrl() {
		if (jarFileUrl == null)
			return null;
		try {
			JarURLConnection conn = (JarURLConnection) this.jarFileUrl
					.openConnection();
			return conn.getJarFileURL();
		} catch (IOException e) {
			return this.jarFileUrl;
		}
	}

	@Override
	public String toString() {
		return url.toString();
	}

	// 在DirResourceFinder找到的文件全部是独一无二的，各自有着不同的url
	@Override
	public boolean equals(Object dest) {
		if (dest == null) {
			return false;
		}
		if (this == dest)
			return true;
		if (dest instanceof FileResource) {
			// Only the 32-bit URL hashes are compared, so any two instances whose URLs hash alike
			// are equal.
			if (this.id == ((FileResource) dest).id)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/*
	 * Give you a simple way to open an input stream on the file represented by
	 * this resource.
	 */
	public InputStream getInputStream() throws IOException {
		return url.openStream();
	}

	/*
	 * Give you a simple way to get the text content of the file represented by
	 * this resource.
	 */
	public String getFileContent() throws IOException {
		// Decodes the content as UTF-8 and joins lines with "\n\r", so original line endings and a
		// final newline are lost; e.g. "a\nb\n" returns "a\n\rb", and an empty stream returns "".
		DataInputStream dis = null;
		BufferedReader br = null;
		InputStream is = null;
		try {
			is = url.openStream();
			StringBuilder sb = new StringBuilder();
			dis = new DataInputStream(is);
			br = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
			String record = null;
			if ((record = br.readLine()) != null) {
				sb.append(record);
			}
			while ((record = br.readLine()) != null) {
				sb.append("\n\r").append(record);
			}
			return sb.toString();
		} finally {
			try {
				if (is != null)
					is.close();
				if (dis != null)
					dis.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				// Close failures are only printed, so they never replace the returned text or an
				// exception from reading.
				e.printStackTrace();
				System.out.println("can't load js file " + this.url);
			}
		}
	}

	/**
	 * 将映射的资源文件写入某个文件
	 * 
	 * @param file
	 * @param override
	 */
	public void saveAsFile(File file, boolean override) throws IOException {
		InputStream stream = null;
		OutputStream output = null;
		try {
			// An existing target is deleted and rewritten when override is true; otherwise the
			// method returns without copying anything.
			if (file.exists()) {
				if (override) {
					file.delete();
				} else {
					return;
				}
			}
			stream = getInputStream();
			output = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read reports end of stream.
			while ((bytesRead = stream.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} finally {
			if (output != null)
				output.close();
			if (stream != null)
				stream.close();
		}
	}

	// return new file while success
	public File saveToDir(String dirPath, boolean override) throws IOException {
		// Creates the directory with its parents when missing and fails if the path is a regular
		// file. The returned file keeps fileName, and with override false an existing file is
		// returned unchanged.
		File dir = new File(dirPath);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("can't mkdir " + dirPath);
			}
		}
		if (!dir.isDirectory()) {
			throw new IOException("can't save to directory " + dirPath
					+ " , a file with name " + dirPath);
		}
		File newFile = new File(dir, this.fileName);
		this.saveAsFile(newFile, override);
		return newFile;
	}

}
