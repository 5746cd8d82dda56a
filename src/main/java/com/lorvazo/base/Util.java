package com.lorvazo.base;

/**
 * Packed BCD helpers: two decimal digits a byte, the high nibble first.
 */
public class Util {

	/**
	 * "123456" gives {0x12,0x34,0x56}; an odd count of digits is padded with a leading 0.
	 */
	public static byte[] bcdStr2ByteArr(String str) {
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] out = new byte[str.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int high = Character.digit(str.charAt(2 * i), 10);
			int low = Character.digit(str.charAt(2 * i + 1), 10);
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}

	/**
	 * len bytes from off give 2*len digits.
	 */
	public static String byteArr2BcdStr(byte[] data, int off, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = off; i < off + len; i++) {
			sb.append((data[i] >> 4) & 0x0f).append(data[i] & 0x0f);
		}
		return sb.toString();
	}
}
