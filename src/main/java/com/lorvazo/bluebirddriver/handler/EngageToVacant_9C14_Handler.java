/*
 * Handles an event that ends an engagement. It logs the order id and runs change2Vacant, which
 * clears Global's passcode flag, sets BidResultHandler's Even flag to false and broadcasts
 * action.desnavi.gone, the same broadcast ConciseHandler sends when it starts BidtestActivity.
 */
package com.lorvazo.bluebirddriver.handler;

import android.content.Intent;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;

/**
 * 解除预约，状态变为空闲
 */
public class EngageToVacant_9C14_Handler extends BlueBirdEventHandler{

	@Override
	public EventHandler create0(Event e) {
		return new EngageToVacant_9C14_Handler();
	}

	@Override
	public String name() {
		return "EngageToVacant_9C14_Handler";
	}

	@Override
	public ExecuteResult execute() {
		// The order id is parsed only for logging; a missing value throws before change2Vacant
		// runs.
		Integer orderID = Integer.parseInt(event.getValue("orderId").toString());
		System.out.println("EngageToVacant_9C14_Handler orderID="+orderID);
		change2Vacant();
		return null;
	}
		
	public static void change2Vacant() {
		System.out.println("change to vacant.");
		Global.getInstance().setPasscode(false);	
		BidResultHandler.setEven(false);
		Intent intent = new Intent("action.desnavi.gone");
		AppApplication.getApplication().sendBroadcast(intent); 
	}

}
