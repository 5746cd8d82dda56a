package com.lorvazo.bluebirddriver.codec;

/**
 * Thrown by an Decoder that cannot handle its input.
 */
public class DecoderException extends Exception {

	private static final long serialVersionUID = 1L;
}
