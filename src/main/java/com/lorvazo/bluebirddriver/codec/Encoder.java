package com.lorvazo.bluebirddriver.codec;

/**
 * Provides the highest level of abstraction for Encoders. This is the sister interface of {@link Decoder}. Every implementation of Encoder provides this common generic interace which
 * allows a user to pass a generic Object to any Encoder implementation in the codec package.
 * 
 */
public interface Encoder {

	/**
	 * Encodes an "Object" and returns the encoded content as an Object.
	 * 
	 * @param source
	 *            the object to encode
	 * @return an "encoded" Object
	 * @throws EncoderException
	 *             an encoder exception is thrown if the encoder experiences a failure condition during the encoding process.
	 */
	public Object encode(Object source) throws EncoderException;

}
