package com.lorvazo.bluebirddriver.codec;

/**
 * Provides the highest level of abstraction for Decoders. This is the sister interface of {@link Encoder}. All Decoders implement this common generic interface. Allows a user to
 * pass a generic Object to any Decoder implementation in the codec package.
 * 
 */
public interface Decoder {

	/**
	 * Decodes an "encoded" Object and returns a "decoded" Object.
	 * 
	 * @param source
	 *            the object to decode
	 * @return a 'decoded" object
	 * @throws DecoderException
	 *             a decoder exception can be thrown for any number of reasons. Some good candidates are that the parameter passed to this method is null, a param cannot be cast to the
	 *             appropriate key for a specific encoder.
	 */
	public Object decode(Object source) throws DecoderException;

}
