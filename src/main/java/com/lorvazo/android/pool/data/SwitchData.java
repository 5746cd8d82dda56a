/*
 * Data carrying an on/off flag that starts off.
 */
package com.lorvazo.android.pool.data;

public abstract class SwitchData extends Data {
	private boolean flag ;
	
	public void on(){
		flag = true ;
	}
	
	public void off(){
		flag = false ;
	}
	
	public boolean isOn(){
		return flag ;
	}
}
