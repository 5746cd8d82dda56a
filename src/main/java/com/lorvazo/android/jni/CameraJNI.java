/*
 * Declares native USB camera capture calls from a library loaded at class initialization, logging
 * instead of failing when it is absent.
 */
package com.lorvazo.android.jni;

import android.util.Log;

public class CameraJNI {
	static {
		try {
			System.loadLibrary("lorvazo_camera_jni");
		} catch (UnsatisfiedLinkError e) {
			Log.e("lorvazo_camera_jni", "" + e);
		}
	}

	public static native int takeUsbJpegPicture(int width, int height,
			int length, byte[] buffer);
	public static native int takeUsbYuyvPicture(int width, int height,
			byte[] buffer);
}
