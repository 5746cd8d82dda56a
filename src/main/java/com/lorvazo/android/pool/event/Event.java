/*
 * Event whose key joins source, type and identification, which is how EventPools finds its
 * handlers.
 */
package com.lorvazo.android.pool.event;

import com.lorvazo.android.util.MapedValues;

import java.io.Serializable;

public class Event extends MapedValues implements Serializable{
	private static final long serialVersionUID = -4699236439042142719L;
	/**
	 * Empty string, so an event from source system with id X has the key system__X.
	 */
	public static final Object COMMON_TYPE = "" ;
	private Object identification ;
	private Object source ;
	private Object type = COMMON_TYPE ;
	/**
	 * Set when the object is created, unless changed through setTime.
	 */
	private long time = System.currentTimeMillis() ;
	
	public Object getIdentification() {
		return identification;
	}

	public void setIdentification(Object identification) {
		this.identification = identification;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	public Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}
	
	public String key(){
		return key(this.getSource(),this.getType(),this.getIdentification()) ;
	}
	
	/**
	 * Null parts appear as the text null, so key(null,"",null) gives null__null.
	 */
	public static String key(Object source,Object type,Object id){
		return new StringBuffer().append(source).append("_").append(type).append("_").append(id).toString() ;
	}
	
	public String toString(){
		return this.key() ;
	}
}
