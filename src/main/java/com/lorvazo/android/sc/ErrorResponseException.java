/*
 * Exception that carries a service's error type and message, filled in by setters after
 * construction and joined by getMessage.
 */
package com.lorvazo.android.sc;

/**
 * A service answered with an error: its error_type and message.
 */
public class ErrorResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorType;
	private String errorMessage;

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String getMessage() {
		// For type "AUTH" and message "bad key" this gives "AUTH: bad key"; an unset part appears
		// as "null".
		return errorType + ": " + errorMessage;
	}
}
