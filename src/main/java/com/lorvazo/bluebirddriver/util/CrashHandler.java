/*
 * Single instance that init installs as the process-wide default uncaught-exception handler. It
 * keeps the previous handler so that each crash still reaches it afterwards.
 */
package com.lorvazo.bluebirddriver.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception and appends it to crash.log in the app's files, then hands it to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Saved before replacing it; otherwise the previous handler would be lost and the system's
		// usual crash handling skipped.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + thread.getName(), ex);
		try {
			// The true flag appends, so crash.log accumulates every crash, each trace preceded by
			// a timestamp and thread name.
			PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
			out.println(new Date() + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "Cannot write crash.log", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
