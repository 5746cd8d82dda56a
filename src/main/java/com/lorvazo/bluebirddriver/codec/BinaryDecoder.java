package com.lorvazo.bluebirddriver.codec;

/**
 * Defines common decoding methods for byte array decoders.
 * 
 */
public interface BinaryDecoder extends Decoder {

	/**
	 * Decodes a byte array and returns the results as a byte array.
	 * 
	 * @param source
	 *            A byte array which has been encoded with the appropriate encoder
	 * @return a byte array that contains decoded content
	 * @throws DecoderException
	 *             A decoder exception can be thrown for any number of reasons. Some good candidates are that the parameter passed to this method is null, a param cannot be
	 *             cast to the appropriate type for a specific encoder.
	 */
	public byte[] decode(byte[] source) throws DecoderException;

}
