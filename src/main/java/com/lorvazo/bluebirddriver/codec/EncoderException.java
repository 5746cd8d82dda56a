package com.lorvazo.bluebirddriver.codec;

/**
 * Thrown by an Encoder that cannot handle its input.
 */
public class EncoderException extends Exception {

	private static final long serialVersionUID = 1L;
}
