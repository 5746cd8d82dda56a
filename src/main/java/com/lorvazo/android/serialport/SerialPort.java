/*
 * Opens a serial device through a native library and exposes the returned file descriptor as a
 * pair of Java streams. The constructor loads the library, calls the native open with the device
 * path and baud rate, and wraps the one shared descriptor for both reading and writing.
 */
package com.lorvazo.android.serialport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 串口类
 */
public class SerialPort {

	/**
	 * Class-wide lock, so concurrent constructions load the library and open devices one at a
	 * time.
	 */
	private static Object object=new Object();

	private FileDescriptor mFd;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public SerialPort(String libName, File device, int baudrate)
			throws SecurityException, IOException {
		synchronized (object) {
			System.loadLibrary(libName);
			mFd = open(device.getAbsolutePath(), baudrate);
			// A null descriptor means the native open failed; the failure is logged and
			// IOException is thrown before any stream exists.
			if (mFd == null) {
				System.err.println(String.format("open SerialPort error, libName=%s, file=%s, baudrate=%d",
						libName, device.toString(), baudrate));
				throw new IOException();
			}
			mFileInputStream = new FileInputStream(mFd);
			mFileOutputStream = new FileOutputStream(mFd);
		}
	}

	// Getters
	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	// low level JNI native methods.
	private synchronized static native FileDescriptor open(String path, int baudrate);

	// 关闭JNI 的本机里的 串口通讯。
	public native void close();
}
