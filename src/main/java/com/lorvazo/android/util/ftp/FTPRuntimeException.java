/*
 * Unchecked exception for FTP failures that wraps either a cause or a message.
 */
package com.lorvazo.android.util.ftp;

public class FTPRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FTPRuntimeException(Exception e) {
		super(e);
	}

	public FTPRuntimeException(String msg) {
		super(msg);
	}
}
