package com.lorvazo.bluebirddriver.codec;

/**
 * Defines common decoding methods for String decoders.
 * 
 */
public interface StringDecoder extends Decoder {

	/**
	 * Decodes a String and returns a String.
	 * 
	 * @param source
	 *            the String to decode
	 * @return the decoded String
	 * @throws DecoderException
	 *             thrown if there is an error condition during the Decoding process.
	 */
	public String decode(String source) throws DecoderException;

}
