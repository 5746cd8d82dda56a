/*
 * Wraps android.util.Log so that each call writes only when its debug argument is true. It returns
 * Log's result, or 0 when nothing is written. The *Info variants also skip null or blank messages,
 * and they prefix the message with the caller's file, class, method and line, which info() reads
 * from a fresh stack trace. out() prints to standard output under the same flag, with no tag.
 */
package com.lorvazo.bluebirddriver.util;

import android.util.Log;

public class LogUtil {

	// 逻辑变量，
	// 开发阶段用（启动调试信息）
	public static final boolean DEBUT = true;
	// 发布阶段用（不启动调试信息）
	public static final boolean RELEASE = false;

	/**
	 * The v, d, i, w and e methods differ only in which Log level they call. For example, with
	 * debug false nothing is logged and 0 is returned.
	 */
	public static int v(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug) {
			temp = Log.v(tag, msg);
		}
		return temp;
	}

	public static int d(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug) {
			temp = Log.d(tag, msg);
		}
		return temp;
	}

	public static int i(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug) {
			temp = Log.i(tag, msg);
		}
		return temp;
	}

	public static int w(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug) {
			temp = Log.w(tag, msg);
		}
		return temp;
	}

	public static int e(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug) {
			temp = Log.e(tag, msg);
		}
		return temp;
	}

	/**
	 * Frame 0 is info() itself and frame 1 the *Info helper, so frame 2 is the caller that is
	 * logged. Only the *Info helpers may call it directly: any extra wrapper method shifts it.
	 */
	private static String info() {
		// 堆栈中下标 2 的记录是调用日志辅助方法的代码
		final StackTraceElement[] stackTraceInfo = new Throwable().getStackTrace();

		String msg = "\n" + "file: " + stackTraceInfo[2].getFileName() + " " + "\n" + "class: "
				+ stackTraceInfo[2].getClassName() + " " + "\n" + "method: " + stackTraceInfo[2].getMethodName() + " "
				+ "\n" + "line: " + stackTraceInfo[2].getLineNumber() + " " + "\n";
		return msg;
	}

	public static int vInfo(String tag, String msg, boolean debug) {
		int temp = 0;
		// Checking for null before trim() avoids a NullPointerException. A message of only spaces,
		// such as "   ", is treated as empty and logs nothing.
		if (debug && msg != null && !msg.trim().equals("")) {
			String strMsg = info() + msg;
			temp = Log.v(tag, strMsg);
		}
		return temp;
	}

	public static int dInfo(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug && msg != null && !msg.trim().equals("")) {
			String strMsg = info() + msg;
			temp = Log.d(tag, strMsg);
		}
		return temp;
	}

	public static int iInfo(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug && msg != null && !msg.trim().equals("")) {
			String strMsg = info() + msg;
			temp = Log.i(tag, strMsg);
		}
		return temp;
	}

	public static int wInfo(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug && msg != null && !msg.trim().equals("")) {
			String strMsg = info() + msg;
			temp = Log.w(tag, strMsg);
		}
		return temp;
	}

	public static int eInfo(String tag, String msg, boolean debug) {
		int temp = 0;
		if (debug && msg != null && !msg.trim().equals("")) {
			String strMsg = info() + msg;
			temp = Log.e(tag, strMsg);
		}
		return temp;
	}

	public static void out(String msg, boolean debug) {
		if (debug) {
			System.out.println(msg);
		}
	}

}
