/*
 * Checked exception with one fixed message, optionally carrying the exception that caused it as
 * its cause.
 */
package com.lorvazo.android.exception;

public class IllegallyMessageException extends Exception {
	private static final long serialVersionUID = -1036048646025216102L;
	
	
	public IllegallyMessageException() {
		super("Illegal message,the message is already in disorder");
	}
	
	public IllegallyMessageException(Exception e) {
		super("Illegal message,the message is already in disorder",e);
	}
}
