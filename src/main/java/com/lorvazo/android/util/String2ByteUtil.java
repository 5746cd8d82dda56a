/*
 * Static helpers that turn text into numbers and bytes: hex strings into byte arrays (either one
 * run of digits or tokens split by a regex), binary strings into ints, and an int cut down to its
 * low 16 bits. The methods share no state and do not call each other. main prints sample results
 * for most of them.
 */
package com.lorvazo.android.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class String2ByteUtil {

	public static void main(String[] args) {
		// The regex "\\s" splits on every single whitespace character, so each two-digit token
		// becomes one byte.
		byte[] byteA = byteAString2ByteA("aa 3a e3 00 0f 09 61 00 00 72 20 15 05 24 12 51 12 52 01 80 00 00 00 00 00 00 00 00 00 01 10 ff ff ff ff ff", "\\s");
		System.out.println(ByteBufferUtil.printlnByteArrayToUnsignHexString(byteA));
		System.out.println("-----------------test str2HexbyteArray----------------------------");
		System.out.println(binStrToInt("1111111111111111"));
		// A string of 31 ones still fits in an int, giving Integer.MAX_VALUE. A string of 32 ones
		// makes parseInt throw, so binStrToInt returns -1.
		System.out.println(binStrToInt("1111111111111111111111111111110"));
		System.out.println(binStrToInt("1111111111111111111111111111111"));
		System.out.println(binStrToInt("11111111111111111111111111111111"));
		System.out.println(System.currentTimeMillis());
		System.out.println(binStrToInt("1111111111111111111111111111111"));
		System.out.println(System.currentTimeMillis());
		System.out.println("-----------------test str2HexbyteArray----------------------------");
		// The odd-length input "11321" is padded to "011321", which gives the bytes 01 13 21.
		System.out.println(ByteBufferUtil.printlnByteArrayToUnsignHexString(byteAString2ByteA("11321")));
		System.out.println(ByteBufferUtil.printlnByteArrayToUnsignHexString(byteAString2ByteA("13 21"," ")));
		
		System.out.println("-----------------test intTo2ByteInt----------------------------");
		System.out.println(Integer.MAX_VALUE);
		// 0x7FFFFFFF keeps only its low bytes ff ff, so this prints 65535.
		System.out.println(intTo2ByteInt(Integer.MAX_VALUE));
	}
	
	/**
	 * 二进制字符串转Int
	 * @param str 二进制字符串
	 * @return 转换结果
	 */
	public static int BinstrToInt(String str){

        // Reversing the string lines up index i with the bit weight 2^i. For example, "110"
        // becomes "011", giving 0*1 + 1*2 + 1*4 = 6. The double sum is narrowed back to int by the
        // compound assignment, and any character that is not a digit makes parseInt throw.
        StringBuffer sb=new StringBuffer(str);

        sb.reverse();

        char[] temp=sb.toString().toCharArray();

        int reslut = 0;

        for(int i=0;i<temp.length;i++){

            reslut += Integer.parseInt(temp[i]+"")*Math.pow(2, i);

        }

        return reslut;

}
	
	/**
	 * 十六进制字符串转byte数组
	 * @param str
	 * @return
	 */
	public static byte[] str2HexbyteArray(String str){
		// Each pair of characters is read as one byte, so "ff" becomes (byte)255 = -1. With an odd
		// length, the final substring runs past the end and throws.
		byte[] byteA = new byte[str.length()/2];
		for(int i=0;i<str.length();i+=2){
			String tempStr = str.substring(i, i+2);
			byteA[(i/2)] = (byte)Integer.parseInt(tempStr, 16);
		}
		return byteA;
	}
	
	 /**
     * 二进制字符串转10进制整型(不抛异常)
     * @param binStr   二进制字符串
     * @return 10进制整型，转换异常返回-1
     */
    public static int binStrToInt(String binStr){
    	// -1 is returned for every parse failure, including null, empty or non-binary input and
    	// values wider than 31 bits.
    	int result = -1;
    	try {
			result = Integer.parseInt(binStr,2);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }

	/**
	 * 十六进制字符串转byte数组
	 * @param hexString  十六进制字符串
	 * @return
	 */
	public static byte[] byteAString2ByteA(String hexString){
		System.out.println(hexString);
		if(hexString == null)
			return null;
		hexString = hexString.trim();
		// Odd-length input gets a leading '0' (int plus String concatenation), so "abc" becomes
		// "0abc" and yields 0a bc.
		if(hexString.length()%2 == 1)
			hexString = 0 + hexString;
		byte[] byteA = new byte[hexString.length()/2];
		for(int i=0;i<hexString.length();i+=2){
			String tempStr = hexString.substring(i, i+2);
			byteA[(i/2)] = (byte)Integer.parseInt(tempStr, 16);
		}
		return byteA;
	}
   
    /**
     *根据按照"8a,af,cb"这样格式的字符串和分割符分割成的十六进制字符串转为byte数组
     */
	public static byte[] byteAString2ByteA(String hexString,String regEx){
		if(hexString == null || regEx== null){
			return null;
		}
		
		// A leading separator produces an empty first token. parseInt rejects it, so the whole
		// result becomes null.
		String[] str = hexString.split(regEx);
		byte[] arr = new byte[str.length];
		for(int i=0;i<arr.length;i++){
			try {
			      // The cast keeps only the low byte, so a token such as "1ff" is stored as 0xff.
			      arr[i] = (byte)Integer.parseInt(str[i],16);
			}catch(Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return arr;
	}

	/**
   	 * 只保留整型的后两个字节表示的数，例如：
   	 * 00 12 01 4C  转为： 00 00 01 4C
   	 * @param int4byte 4个字节的整型
   	 * @return
   	 */
   	public static int intTo2ByteInt(int int4byte){ 
   		// bb2 starts zero-filled, and only its indices 2 and 3 receive the low bytes of the
   		// big-endian value. getInt then reads from position 0, which gives int4byte & 0xFFFF. For
   		// example, 0x0012014C becomes 0x0000014C = 332.
   		ByteBuffer bb4 = ByteBuffer.allocate(4);
		ByteBuffer bb2 = ByteBuffer.allocate(4);
		bb4.order(ByteOrder.BIG_ENDIAN);
		bb4.putInt(int4byte);
		bb2.put(2, bb4.get(2));
		bb2.put(3, bb4.get(3));
		return bb2.getInt();
   	}

}
