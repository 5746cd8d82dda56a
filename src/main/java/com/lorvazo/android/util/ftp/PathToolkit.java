package com.lorvazo.android.util.ftp;

import java.io.File;

public class PathToolkit {

	/**
	 * FTP paths use '/', with no repeated or trailing separator.
	 */
	public static String formatPath4FTP(String path) {
		String p = path.replace('\\', '/').replaceAll("/+", "/");
		if (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	/**
	 * Local paths use this system's separator.
	 */
	public static String formatPath4File(String path) {
		String p = path.replace('\\', '/').replaceAll("/+", "/");
		return p.replace('/', File.separatorChar);
	}
}
