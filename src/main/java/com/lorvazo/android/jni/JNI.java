/*
 * Java entry points to a native GPIO library loaded when the class initializes. If loading fails
 * the error is only logged, so the class still loads but any native call then throws
 * UnsatisfiedLinkError. The shorter ioControl overloads pass zero for each argument they omit and
 * all reach the five-argument native method.
 */
package com.lorvazo.android.jni;

import android.util.Log;

public class JNI {
	static {
		try {
			System.loadLibrary("lorvazo_gpio_jni");
		} catch (UnsatisfiedLinkError e) {
			Log.e("lorvazo_gpio_jni", "" + e);
			Log.e("lorvazo_gpio_jni", "lorvazo_gpio_jni not found");
		}
	}

	public static int ioControl(int cmd) {
		return ioControl(cmd, 0, 0, 0, 0);
	}

	public static int ioControl(int cmd, int result) {
		return ioControl(cmd, result, 0, 0, 0);
	}

	public static int ioControl(int cmd, int address, int data) {
		return ioControl(cmd, address, data, 0, 0);
	}

	/**
	 * 
	 * <p>
	 * Description:底层IO访问
	 * </p>
	 * 
	 * @param cmd 要执行的命令
	 * @param state 要写的值
	 * @param reserve1 保留项1
	 * @param reserve2 保留项2
	 * @param reserve3 保留项3
	 * @return 执行结果
	 */
	public native static int ioControl(int cmd, int state, int reserve1, int reserve2, int reserve3);

	public native static String stringControl(int cmd, String param,int state);
	
	public native static int takepic(int index,byte []buffer);
	
	public native static int streamOn(String device);
	public native static int streamOff();
	public native static int closed();
	public native static int init();
}
