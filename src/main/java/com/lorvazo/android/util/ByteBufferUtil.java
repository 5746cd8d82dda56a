/*
 * Byte helpers for unsigned conversion, hex dumps and single-bit masks. The hex dump converts each
 * byte through byteToUnsignInt before formatting, and the mask builders spell out an
 * eight-character binary string and parse it.
 */
package com.lorvazo.android.util;

/**
 * 自定义 byte 数组类
 */
public class ByteBufferUtil {

	// 有符号转无符号
	public static final int byteToUnsignInt(byte msg) {
		int temp = msg;
		if (msg < 0) {
			// Adding 256 maps -128..-1 to 128..255; for example, -16 becomes 240.
			temp += 256;
		}
		return temp;
	}

	// 打印 无符号的 byte数组 的 16进制字符。
	public static final String printlnByteArrayToUnsignHexString(byte[] array) {
		return printlnByteArrayToUnsignHexString(array, " ");
	}

	// byte 数组 转成 无符号 的 16进制 字符串。
	public static final String printlnByteArrayToUnsignHexString(byte[] array,
			String separator) {
		// A null separator joins the bytes with nothing, and a null array gives an empty string.
		if (separator == null) {
			separator = "";
		}
		if (array != null) {
			StringBuffer sbuffer = new StringBuffer();
			for (int i = 0; i < array.length; i++) {
				//byte转换成int
				int temp = byteToUnsignInt(array[i]);
				//整型转换成16进制
				String hex = Integer.toHexString(temp);
				// Pads to two digits, so 10 prints as 0a rather than a.
				if (hex.length() == 1) {
					hex = "0" + hex;
				}
				sbuffer.append(hex);
				// The separator also follows the last byte, so {1, -1} gives "01 ff ".
				sbuffer.append(separator);
			}
			return sbuffer.toString();
		}
		return "";
	}

	//创建 用0/1表示 的 字节标识
	public static final byte createByteTrueOnIndex(int index) {
		StringBuffer temp = new StringBuffer();
		byte b;
		// Index 0 is the leftmost, most significant character, so index 0 gives 0x80 and index 7
		// gives 0x01; an index outside 0..7 gives 0.
		for (int i = 0; i < 8; i++) {
			if (i != index) {
				temp.append("0");
			} else {
				temp.append("1");
			}
		}
		b = (byte) Short.parseShort(temp.toString(), 2);
		return b;
	}

	//创建 用1/0 表示 的 字节标识
	public static final byte createByteFalseOnIndex(int index) {
		StringBuffer temp = new StringBuffer();
		byte b;
		for (int i = 0; i < 8; i++) {
			if (i != index) {
				temp.append("1");
			} else {
				temp.append("0");
			}
		}
		// The value is parsed as a short and then cast, so index 7 builds 11111110 = 254, stored
		// as byte -2; an index outside 0..7 gives all ones, -1.
		b = (byte) Short.parseShort(temp.toString(), 2);
		return b;
	}
}
