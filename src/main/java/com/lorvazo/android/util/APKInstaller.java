/*
 * Opens an APK file with the system's package installer through an ACTION_VIEW intent; false means
 * the path was not a regular file.
 */
package com.lorvazo.android.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a downloaded APK to the system installer.
 */
public class APKInstaller {

	public boolean install(String apkPath, Context context) {
		File apk = new File(apkPath);
		if (!apk.isFile()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required when context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
