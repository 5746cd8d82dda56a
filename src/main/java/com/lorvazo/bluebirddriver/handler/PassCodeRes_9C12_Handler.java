/*
 * Marks the passcode as handled in Global and sends "EVENT_PASSCODE_RES" to the current screen's
 * handler. The order ID and the result are only printed.
 */
package com.lorvazo.bluebirddriver.handler;

import android.os.Handler;
import android.os.Message;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;

public class PassCodeRes_9C12_Handler extends BlueBirdEventHandler {	
	
	@Override
	public EventHandler create0(Event e) {
		return new PassCodeRes_9C12_Handler();
	}
	
	@Override
	public String name() {
		return "PassCodeRes_9C12_Handler";
	}

	
	@Override
	public ExecuteResult execute() {	
		// Parsed from its string form, so either a number or numeric text is accepted.
		Integer orderID = Integer.parseInt(event.getValue("orderId").toString());
		Integer result = (Integer)event.getValue("result");

		System.out.println("PassCodeRes_9C12_Handler orderID=" + orderID
				+ ", result=" + result);
		// Set to true whatever the result value is; the result is only printed.
		Global.getInstance().setPasscode(true);
		Handler handler = AppApplication.getApplication().getCurrentHandler();
		// The message has what 0, with the event name as its obj.
		Message message = handler.obtainMessage(0, "EVENT_PASSCODE_RES");
		handler.sendMessage(message);

		return null;
	}
}
