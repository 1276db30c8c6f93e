/*
 * Turns a comma-separated wildcard list such as "*.js, *.css" into lowercase regular expressions
 * and tests file names against them case-insensitively. A null pattern or a lone "*" matches every
 * non-blank name.
 */
package com.cyroza;

//文件名模式匹配，用在包含在DirResourceFinder中哦
public class FileNamePatten {

	private String[] patten = null;

	public FileNamePatten(String pattens) {
		if (null != pattens && !"*".equals(pattens)) {
			pattens = pattens.trim().toLowerCase();
			pattens = pattens.replaceAll("\\.", "\\\\.");
			pattens = pattens.replaceAll("\\*", ".*");
			this.patten = pattens.split("\\s*,\\s*");
		}
	}

	public boolean isMatch(String fileName) {
		if (fileName == null || fileName.trim().length() == 0) {
			return false;
		}

		if (this.patten == null) {
			return true;
		}
		for (String ap : this.patten) {
			if (this.domatch(ap, fileName))
				return true;
		}
		return false;
	}

	private boolean domatch(String apatten, String fileName) {
		if (fileName.toLowerCase().matches(apatten)) {
			return true;
		}
		return false;
	}

}
