/*
 * Handles a trading event. It first calls EngageToVacant_9C14_Handler.change2Vacant, then reads
 * the order id and two amounts and divides both by 1000. It clears the passcode flag and sends the
 * amounts to the current screen in a Bundle on a what-0 "EVENT_TRADING_EXTRA" message. Finally it
 * writes them to the history row for that order.
 */
package com.lorvazo.bluebirddriver.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;

public class Trading_9C13_Handler extends BlueBirdEventHandler {

	@Override
	public EventHandler create0(Event event) {
		return new Trading_9C13_Handler();
	}

	@Override
	public String name() {
		return "Trading_9C13_Handler";
	}

	@Override
	public ExecuteResult execute() {
    	EngageToVacant_9C14_Handler.change2Vacant();

		// orderId goes through toString, so any value whose text is an integer works; trading must
		// arrive as a Long and extratrading as an Integer, which is widened to long.
		Integer orderID = Integer.parseInt(event.getValue("orderId").toString());
		Long trading = (Long) event.getValue("trading");
		Long extratrading = (long) ((Integer) event.getValue("extratrading")).intValue();
		
		// Integer division truncates: 12500 becomes 12 and 999 becomes 0.
		trading /= 1000;
		extratrading /= 1000;
		
		System.out.println("=====Trading_9C13_Handler orderID=" + orderID + ",trading="
				+ trading + ", extratrading=" + extratrading);
		
		Global.getInstance().setPasscode(false);
		
    	// notify the UI
    	final Handler handler = AppApplication.getApplication().getCurrentHandler();
    	
		Message msg = handler.obtainMessage(0, "EVENT_TRADING_EXTRA");
		Bundle bundle = new Bundle();
		bundle.putLong("trading", trading);
		bundle.putLong("extratrading", extratrading);
		msg.setData(bundle);
		handler.sendMessage(msg);

		//update fare
		HistoryOrderDao orderDAO = new HistoryOrderDao(AppApplication.getApplication());
		// The int result is only logged; nothing else depends on it.
		int result = orderDAO.updateFareByOrderId(orderID,trading,extratrading);
		System.out.println(name()+" update fare result="+result+" orderID="+orderID+",trading="+trading+", extratrading="+extratrading);
		return null;
	}

}
