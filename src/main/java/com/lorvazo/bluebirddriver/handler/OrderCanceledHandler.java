/*
 * Makes sure MainActivityGoogle is in front, and then sends "EVENT_ORDER_CANCELED" to its handler.
 * The activity is started with a "cancelFlag" extra, and the code polls until the application's
 * current handler is that activity's LocalHandler.
 */
package com.lorvazo.bluebirddriver.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;

public class OrderCanceledHandler extends BlueBirdEventHandler {

	@Override
	public EventHandler create0(Event e) {
		return new OrderCanceledHandler();
	}
	
	@Override
	public String name(){
		return "OrderCanceledHandler";
	}

	
	@Override
	public ExecuteResult execute() {
		System.out.println(name());
		
		// There is no pass limit: each 100 ms pass starts the activity again until its handler
		// becomes current.
		while (!(AppApplication.getApplication().getCurrentHandler() 
				instanceof MainActivityGoogle.LocalHandler)) {

			Intent intent = new Intent(AppApplication.getApplication().getCurrentActivity(), MainActivityGoogle.class);
			intent.putExtra("cancelFlag", true);
			// NEW_TASK is needed because startActivity is called on the application, not on an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppApplication.getApplication().startActivity(intent);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop keeps polling.
				e.printStackTrace();
			}
		}

		Handler handler = AppApplication.getApplication().getCurrentHandler();
		// By now the current handler is MainActivityGoogle's LocalHandler.
		Message message = handler.obtainMessage(0, "EVENT_ORDER_CANCELED");
		handler.sendMessage(message);
		
		return null;
	}
}
