/*
 * Checked exception whose message ends with the name of the target that was not found.
 */
package com.lorvazo.android.exception;

/**
 * No such target exception
 */
public class NoSuchTargetException extends Exception {
	private static final long serialVersionUID = -80987175054416925L;

	public NoSuchTargetException(String name) {
		super("No such target named:" + name);
	}
}
