/*
 * Checked exception with no constructors or message of its own.
 */
package com.lorvazo.android.exception;

/**
 * Empty target exception
 */
public class EmptyTargetException extends Exception {
	private static final long serialVersionUID = 5306894763043417438L;
}
