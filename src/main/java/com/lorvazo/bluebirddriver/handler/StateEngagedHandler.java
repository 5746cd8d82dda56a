/*
 * Handles the switch to the engaged state. It tells the current screen with a what-0 message
 * carrying "EVENT_VACANT_TO_ENGAGE". If an order is pending, it stores that order in the history
 * and schedules it to be cleared.
 */
package com.lorvazo.bluebirddriver.handler;

import android.os.Handler;
import android.os.Message;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;
import com.lorvazo.bluebirddriver.util.Constant;

public class StateEngagedHandler extends BlueBirdEventHandler {

	@Override
	public EventHandler create0(Event event) {
		return new StateEngagedHandler();
	}

	@Override
	public String name() {
		return "StateEngagedHandler";
	}

	@Override
	public ExecuteResult execute() {
		System.out.println(name());
		
		final Handler handler = AppApplication.getApplication().getCurrentHandler();
		Message msg = handler.obtainMessage(0, "EVENT_VACANT_TO_ENGAGE");
		handler.sendMessage(msg);

		
		HistoryOrderDao orderDAO = new HistoryOrderDao(AppApplication.getApplication());
		HistoryListItem order = Global.getInstance().getCurrentOrder();
		if (order != null) {
			// store the pending order in the history with state 0, then drop it once the screen
			// has read it for the message above
			order.setOrderState(Constant.ORDER_FINISH_JOB_OFF);
			orderDAO.addOrder(order);
			
			// The post lands on the same queue behind the message sent above, so that message is
			// handled while Global still holds the order. Calling clearOrder directly here could
			// empty it before the screen reads it.
			handler.post(new Runnable() {
				public void run() {
					Global.getInstance().clearOrder();
				}
			});
		}
		
		return null;
	}
}
