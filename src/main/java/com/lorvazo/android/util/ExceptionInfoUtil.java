/*
 * Writes a throwable's full stack trace to the Android error log under the tag "ExceptionInfo".
 */
package com.lorvazo.android.util;

import android.util.Log;

public class ExceptionInfoUtil {

	private static final String TAG = "ExceptionInfo";

	public static void saveExceptionStackTrace(Throwable t) {
		Log.e(TAG, Log.getStackTraceString(t));
	}
}
