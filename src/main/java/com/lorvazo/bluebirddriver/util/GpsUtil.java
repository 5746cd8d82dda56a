/*
 * Static unit conversions between m/s, km/h and knots, with a main that prints two sample
 * conversions.
 */
package com.lorvazo.bluebirddriver.util;

public class GpsUtil {
	/**
	 * 海里每小时
	 */
	private static final float KNOTS = 1.852f;

	public static void main(String[] args) {
		System.out.println("1.5m/s=" + GpsUtil.meterPerSecond2KilometerPerHour(1.5f));
		System.out.println("3m/s=" + GpsUtil.meterPerSecond2KilometerPerHour(3.0f));
	}

	/**
	 * 米每秒转千米每小时
	 */
	public static float meterPerSecond2KilometerPerHour(float m){
		// Multiplies by 3600 s/h and divides by 1000 m/km, so 1.5 m/s gives 5.4 km/h.
		return m * 60 * 60 /1000;
	}
	
	/**
	 * 转换海里每小时转千米每小时
	 */
	public static float knotsPerHour2KilometerPerHour(float m){
		return m * KNOTS;
	}
	/**
	 * 千米每小时转换海里每小时
	 */
	public static float kilometerPerHour2KnotsPerHour(float m){
		return m / KNOTS;
	}
}
