/*
 * Prototype task: create asks the subclass for a new handler through create0 and attaches the
 * event to it before returning it.
 */
package com.lorvazo.android.pool.event;

import com.lorvazo.android.pool.thread.BaseTask;

public abstract class EventHandler extends BaseTask{
	protected Event event ;
	
	public EventHandler create(Event e){
		EventHandler handler = create0(e) ;
		handler.event = e ;
		return handler ;
	}
	
	public abstract EventHandler create0(Event event) ;
}
