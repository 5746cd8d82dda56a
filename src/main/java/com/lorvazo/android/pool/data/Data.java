/*
 * Base for named values kept in the data pool, plus static helpers that convert between type names
 * and Java values. cast turns a string into the Java value for a type name, and toString turns it
 * back. getLengthByType gives the byte size a value takes, and getType picks a type name from a
 * value's class.
 */
package com.lorvazo.android.pool.data;

import com.lorvazo.android.util.CommonUtil;
import com.lorvazo.base.Util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 所有Data数据都需要继承该类,所有继承该类的数据都有标识符号(name)
 */
public abstract class Data {
	public static final String TYPE_STRING = "STRING" ;
	public static final String TYPE_INT8 = "INT8" ;
	public static final String TYPE_INT16 = "INT16" ;
	public static final String TYPE_UINT8 = "UINT8" ;
	public static final String TYPE_UINT16 = "UINT16" ;
	public static final String TYPE_INT32 = "INT32" ;
	public static final String TYPE_UINT32 = "UINT32" ;
	public static final String TYPE_BOOLEAN = "BOOLEAN" ;
	public static final String TYPE_BYTEA = "BYTEA" ;
	public static final String TYPE_BCD = "BCD" ;
	
	/**
	 * 返回数据的唯一标识
	 */
	public abstract Object name() ;
	
	/**
	 * A blank or unknown type yields null, and STRING returns val unchanged. Unsigned types widen:
	 * cast("UINT8","200") gives Integer 200 and cast("UINT32","4000000000") gives a Long. A
	 * malformed number throws NumberFormatException.
	 */
	public static final Object cast(String type,String val){
		Object o = val ;
		if(CommonUtil.isBlankString(type)){
			val = null ;
			o = null ;
		}else{
			if(TYPE_STRING.equals(type)){
			}else if(TYPE_INT8.equals(type)){
				o = Byte.parseByte(val) ;
			}else if(TYPE_INT16.equals(type)){
				o = Short.parseShort(val) ;
			}else if(TYPE_UINT8.equals(type)){
				o = Integer.parseInt(val) ;
			}else if(TYPE_UINT16.equals(type)){
				o = Integer.parseInt(val) ;
			}else if(TYPE_INT32.equals(type)){
				o = Integer.parseInt(val) ;
			}else if(TYPE_UINT32.equals(type)){
				o = Long.parseLong(val) ;
			}else if(TYPE_BOOLEAN.equals(type)){
				o = Boolean.parseBoolean(val) ;
			}else if(TYPE_BYTEA.equals(type)){
				// ISO-8859-1 maps each char from 0 to 255 to one byte, so BYTEA text round-trips
				// through toString.
				o = val.getBytes(Charset.forName("ISO-8859-1")) ;
			}else if(TYPE_BCD.equals(type)){
				o = Util.bcdStr2ByteArr(val) ;
			}else{
				val = null ;
				o = null ;
			}
		}
		return o ;
	}
	
	/**
	 * A blank type, a null value or an unknown type yields null. BYTEA and BCD expect a byte[] and
	 * throw ClassCastException otherwise.
	 */
	public static final String toString(String type,Object val){
		String out = null ;
		if(CommonUtil.isBlankString(type) || val == null){
			out = null ;
		}else{
			if(TYPE_STRING.equals(type) ||
					TYPE_INT8.equals(type) ||
					TYPE_INT16.equals(type) ||
					TYPE_UINT8.equals(type) ||
					TYPE_UINT16.equals(type) ||
					TYPE_INT32.equals(type) ||		
					TYPE_UINT32.equals(type) || 
					TYPE_BOOLEAN.equals(type)){
				out = val.toString() ;
			}else if(TYPE_BYTEA.equals(type)){
				out = new String((byte[])val,Charset.forName("ISO-8859-1")) ;
			}else if(TYPE_BCD.equals(type)){
				byte[] v = (byte[]) val ;
				out = Util.byteArr2BcdStr(v, 0, v.length) ;
			}
		}
		return out ;
	}
	
	/**
	 * 根据数据类型返回数据占空间大小
	 */
	public static int getLengthByType(String type,Object value,String charset){
		// STRING counts its encoded bytes plus one, so "abc" in UTF-8 gives 4. BOOLEAN and unknown
		// types give 0, and an unsupported charset also leaves 0.
		int length = 0 ;
		if(TYPE_STRING.equals(type)){
			try {
				length = ((String)value).getBytes(charset).length+1 ;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(TYPE_UINT8.equals(type) || TYPE_INT8.equals(type)){
			length = 1 ;
		}else if(TYPE_UINT16.equals(type) || TYPE_INT16.equals(type)){
			length =  2;
		}else if(TYPE_UINT32.equals(type) || TYPE_INT32.equals(type)){
			length =  4;
		}else if(TYPE_BCD.equals(type) || TYPE_BYTEA.equals(type)){
			length = ((byte[])value).length ;
		}
		return length ;
	}
	
	/**
	 * Integer maps to INT32 and Long to UINT32, so a value cast from UINT8 comes back as INT32.
	 * Boolean and every other class fall through to BYTEA.
	 */
	public static String getType(Object value){
		return (value instanceof String)?TYPE_STRING:
				(value instanceof Byte)?TYPE_INT8:
					(value instanceof Short)?TYPE_INT16:
						(value instanceof Integer)?TYPE_INT32:
							(value instanceof Long)?TYPE_UINT32:
								TYPE_BYTEA ;
	}
}
