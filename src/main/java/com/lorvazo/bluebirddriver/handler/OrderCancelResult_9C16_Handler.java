/*
 * Handles a cancel-result event. It clears Global's showing-cancel flag and closes
 * OrderCancelConfirmActivity if that is the current activity. For type 2, it also shows a "sent"
 * toast on the current handler's thread.
 */
package com.lorvazo.bluebirddriver.handler;

import android.app.Activity;
import android.widget.Toast;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.OrderCancelConfirmActivity;
import com.lorvazo.bluebirddriver.util.MyLog;

public class OrderCancelResult_9C16_Handler extends BlueBirdEventHandler {
	
	
	private MyLog logger=new MyLog(name());
	public OrderCancelResult_9C16_Handler() {
		super();
	}


	@Override
	public EventHandler create0(Event e) {
		return new OrderCancelResult_9C16_Handler();
	}

	@Override
	public String name() {
		return this.getClass().getSimpleName();
	}

	@Override
	public ExecuteResult execute() {
		logger.info("execute()");
		// orderId and reserve are only logged; only type affects what happens.
		long orderId = (Long) event.getValue("orderId");
		int reserve = (Integer) event.getValue("reserve");
		int type = (Integer) event.getValue("type");
		logger.info("OrderCancelResult_9C16_Handler~~~"+ "reserve="+ reserve +",orderId="+orderId+" type="+type+" (1：终端确认取消的通知 ;2：app上报确认取消的应答)");
		confirmOrderCancelFromServer(type);
		return null;
	}
	
	/**
	 * Static, so it can be called without an event; the flag is cleared before the screen is
	 * checked.
	 */
	public static void confirmOrderCancelFromServer(int type){
		Global.getInstance().setShowingCancelOrder(false);
		Activity act = AppApplication.getApplication().getCurrentActivity();
		// Any other current activity, or none, is left open.
		if (act != null && act instanceof OrderCancelConfirmActivity) {
			act.finish();
		}
		// As the log text says, 2 is the reply to the app's own cancel report; type 1 closes the
		// screen without a toast.
		if (type == 2) {
			// A Toast has to be shown from a thread with a Looper, so it is posted to the current
			// screen's handler rather than shown from the event thread.
			AppApplication.getApplication().getCurrentHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppApplication.getApplication(),
							AppApplication.getApplication().
							getResources().getString(R.string.msg_send_ok), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

}
