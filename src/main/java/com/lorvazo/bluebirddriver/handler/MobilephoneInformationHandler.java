/*
 * Reads the phone number and device ID from the event and prints them; nothing is stored or sent.
 */
package com.lorvazo.bluebirddriver.handler;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;

public class MobilephoneInformationHandler extends BlueBirdEventHandler {

	@Override
	public EventHandler create0(Event e) {
		return new MobilephoneInformationHandler();
	}

	@Override
	public String name() {
		return "MobilephoneInformationHandler";
	}

	@Override
	public ExecuteResult execute() {	
	
		// Both casts need String values; an absent key just prints null.
		String phoneNumber = (String) event.getValue("phoneNumber");
		String deviceID = (String) event.getValue("deviceID");
		System.out.println(name()
				+ ", phoneNumber=" + phoneNumber
				+ ", deviceID=" + deviceID
				);
	
		return null;
	}

}
