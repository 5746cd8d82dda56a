/*
 * Appends timestamped log lines to a fixed file on external storage through one static FileWriter,
 * opened in append mode when the class loads.
 */
package com.lorvazo.android.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 写入Log到SDCard中
 */
public class LogUtil {
	private static final String LOG_FILE = "/mnt/sdcard/r600_log.txt";
	private static File file = new File(LOG_FILE);
	private static FileWriter writer = null;
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yy-MM-dd HH:mm:ss");

	static {
		openFile();
	}

	public static void writeLogToSDCard(String gpsTime, Date date, String log) {
		String str = format.format(date);
		try {
			// No line separator is added, so callers must include their own; each entry is flushed
			// at once.
			writer.append(gpsTime + " " + str + " " + log);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// After a write failure the writer is closed, so later writes keep failing into the
			// catch until openFile is called again.
			try {
				writer.flush();
				writer.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public static void openFile() {
		try {
			writer = new FileWriter(file,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
