/*
 * Stateless static helpers: a blank-string test, conversions between signed Java integers and
 * their unsigned values, and hex text parsing.
 */
package com.lorvazo.android.util;

/**
 * String checks and the signed/unsigned conversions the protocol codec uses.
 */
public class CommonUtil {

	public static boolean isBlankString(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int toUnsign(byte b) {
		// Masking keeps only the low bits: byte -1 gives 255, and toUnsign(int) of -1 gives
		// 4294967295.
		return b & 0xff;
	}

	public static int toUnsign(short s) {
		return s & 0xffff;
	}

	public static long toUnsign(int i) {
		return i & 0xffffffffL;
	}

	public static byte toSignByte(int i) {
		return (byte) i;
	}

	public static short toSignShort(int i) {
		return (short) i;
	}

	public static int toSignInt(long l) {
		return (int) l;
	}

	/**
	 * Hex text such as "0x7E"; the "0x" prefix is optional.
	 */
	public static byte OX2Byte(String hex) {
		return (byte) parseHex(hex);
	}

	public static short OX2Short(String hex) {
		return (short) parseHex(hex);
	}

	public static int OX2Int(String hex) {
		return (int) parseHex(hex);
	}

	private static long parseHex(String hex) {
		String s = hex.trim();
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
		}
		// Parses as a long, then each caller narrows the result: "0xFF" gives 255, so OX2Byte
		// returns -1. Text that is not hex throws NumberFormatException.
		return Long.parseLong(s, 16);
	}
}
