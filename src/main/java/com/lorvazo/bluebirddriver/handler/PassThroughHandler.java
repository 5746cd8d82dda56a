/*
 * Splits the event's byte payload into messages with PassThroughParser and broadcasts each one to
 * EventPools in the order parsed. A parse or broadcast failure is printed, and the handler still
 * returns null.
 */
package com.lorvazo.bluebirddriver.handler;

import com.lorvazo.android.connection.Message;
import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.connection.PassThroughParser;

import java.util.List;

public class PassThroughHandler extends BlueBirdEventHandler {
	/**
	 * One parser instance is shared by every handler instance.
	 */
	private static PassThroughParser parser = PassThroughParser.getInstance();
	private String TAG="PassThroughHandler";
	@Override
	public EventHandler create0(Event e) {
		return new PassThroughHandler();
	}
	
	@Override
	public String name() {
		return "PassThroughHandler";
	}

	@Override
	public ExecuteResult execute() {
		int typeId=(Integer)event.getValue("typeId");
		System.out.println("PassThroughHandler receive message~~~");
		byte[] datas=(byte[])event.getValue("dataPackage");
		List<Message> messages;
		try {
			// A null result broadcasts nothing.
			messages = parser.parse(datas);
			if(messages!=null){
				for(int i=0;i<messages.size();i++){
					EventPools.getInstance().broadcastEvent(messages.get(i));
				}
			}
		} catch (Exception e) {
			// If parsing throws, nothing is broadcast; if a broadcast throws, the messages after
			// it are skipped.
			e.printStackTrace();
		}
		return null;
	}

}
