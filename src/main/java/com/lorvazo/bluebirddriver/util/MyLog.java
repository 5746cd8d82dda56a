/*
 * Prefixes each message with the tag and " -> ", sending info() to stdout and warn() to stderr.
 */
package com.lorvazo.bluebirddriver.util;

public class MyLog {
	private String tag;

	public MyLog(String tag) {
		this.tag = tag;
	}

	public void info(String content) {
		System.out.println(tag + " -> " + content);
	}

	public void warn(String content) {
		System.err.println(tag + " -> " + content);
	}
}
