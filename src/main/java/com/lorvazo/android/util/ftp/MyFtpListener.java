/*
 * Receives ftp4j's transfer callbacks and prints each event to standard output, labelled with the
 * operation type's name.
 */
package com.lorvazo.android.util.ftp;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * Logs the progress of an FTP transfer.
 */
public class MyFtpListener implements FTPDataTransferListener {

	private FTPOptType optType;
	private long transferred;

	private MyFtpListener(FTPOptType optType) {
		this.optType = optType;
	}

	/**
	 * Creates a new listener on each call, so separate transfers keep separate byte counts.
	 */
	public static MyFtpListener instance(FTPOptType optType) {
		return new MyFtpListener(optType);
	}

	public void started() {
		// Reset here so that a reused listener's completed total counts only the current transfer.
		transferred = 0;
		System.out.println(optType.getOptname() + " started");
	}

	public void transferred(int length) {
		transferred += length;
	}

	public void completed() {
		System.out.println(optType.getOptname() + " completed: " + transferred + " bytes");
	}

	public void aborted() {
		System.out.println(optType.getOptname() + " aborted");
	}

	public void failed() {
		System.out.println(optType.getOptname() + " failed");
	}
}
