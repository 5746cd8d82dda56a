/*
 * Delegates to java.util.Base64; decoding uses the MIME decoder, which skips line breaks and other
 * characters outside the alphabet.
 */
package com.lorvazo.bluebirddriver.codec.binary;

/**
 * Base64 (RFC 4648), unchunked.
 */
public class Base64 {

	public static byte[] encodeBase64(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
