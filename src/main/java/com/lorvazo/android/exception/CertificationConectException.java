/*
 * Checked exception declaring only a serialization version, no message.
 */
package com.lorvazo.android.exception;

public class CertificationConectException extends Exception {
	private static final long serialVersionUID = 9149950962002850465L;
}
