/*
 * Carries one position fix as a Data item named "GPS": latitude, longitude and speed as doubles, a
 * heading, a time string, a satellite count, and flags for fix status, east and south. Every field
 * is set and read through plain accessors. Only getTime substitutes a value when none is set.
 */
package com.lorvazo.bluebirddriver.data;

import com.lorvazo.android.pool.data.Data;

public class GPS extends Data {
	public static final String DATA_NAME = "GPS";
	/**
	 * 数据名称
	 * 
	 * 数据名称为“GPS”
	 */
	public Object name() {
		// Returns the DATA_NAME constant, so every GPS instance reports the same name.
		return DATA_NAME;
	}
	private double latitude;
	private double longitude;
	private double speed;
	private int direction;
	private String time;
	private int satellites;
	/**
	 * A new fix starts as located, east and not south until the setters change these flags.
	 */
	private boolean isLocated = true;
	private boolean isEast = true;
	private boolean isSouth = false;
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public String getTime() {
		// A null or empty time is returned as a string of twelve zeros, so callers never get null
		// from this getter.
		if(time == null || "".equals(time)){
			return "000000000000";
		} else
			return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getSatellites() {
		return satellites;
	}
	public void setSatellites(int satellites) {
		this.satellites = satellites;
	}
	public boolean isLocated() {
		return isLocated;
	}
	public void setLocated(boolean isLocated) {
		this.isLocated = isLocated;
	}
	public boolean isEast() {
		return isEast;
	}
	public void setEast(boolean isEast) {
		this.isEast = isEast;
	}
	public boolean isSouth() {
		return isSouth;
	}
	public void setSouth(boolean isSouth) {
		this.isSouth = isSouth;
	}
	
	public String toString(){
		// Only the two coordinates appear, e.g. "longitude=1.5,latitude=2.5"; speed, time and the
		// flags are left out.
		return "longitude="+longitude+",latitude="+latitude;
	}
	
}
