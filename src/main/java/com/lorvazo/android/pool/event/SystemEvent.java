/*
 * Event preset with source system and the common empty type.
 */
package com.lorvazo.android.pool.event;

public class SystemEvent extends Event {
	public static final String SYSTEM_SOURCE = "system" ;
	public SystemEvent(){
		this.setSource(SYSTEM_SOURCE) ;
		this.setType(COMMON_TYPE) ;
	}
}
