/*
 * A process-wide, one-hour countdown that, when it expires, reports the order as cancelled through
 * OrderCancelResult_9C16_Handler with ORDER_FINISH_CANCEL. Callers use restart to begin or reset
 * the countdown and stop to abandon it. start is private, so every run is preceded by a stop.
 */
package com.lorvazo.bluebirddriver.timer;

import com.lorvazo.android.util.Timer;
import com.lorvazo.bluebirddriver.handler.OrderCancelResult_9C16_Handler;
import com.lorvazo.bluebirddriver.util.Constant;
import com.lorvazo.bluebirddriver.util.MyLog;

import java.util.TimerTask;

/**
 * 取消订单确认定时器
 */
public class CancelOrderConfirmTimer {
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	public static final long timeOutTime = 60 * 60 * 1000L;
	
	private static final CancelOrderConfirmTimer instance = new CancelOrderConfirmTimer();
	/**
	 * Relies on instance being initialized first in declaration order. Moving this line above
	 * instance would make getInstance() return null here and throw a NullPointerException.
	 */
	public static String TAG = CancelOrderConfirmTimer.getInstance().getClass().getName();
	private static MyLog logger = new MyLog(TAG);
	private Timer timer;
	private TimerTask task;

	public static CancelOrderConfirmTimer getInstance(){
		return instance;
	}
	private CancelOrderConfirmTimer(){
	}
	
	/**
	 * Each call builds a new Timer and MyTask and schedules a single run after timeOutTime.
	 */
	private synchronized void  start(){
		logger.info("timer start.");
		timer = new Timer(getClass().getName());
		task = new MyTask();
		timer.schedule(task, timeOutTime);
	}
	public synchronized void stop(){
		logger.info("timer stop.");
		if (timer != null){
			timer.cancel();
		}
		if (task != null){
			task.cancel();
		}
	}
	/**
	 * Holding the lock across stop and start keeps concurrent restarts from interleaving and
	 * leaving two live timers.
	 */
	public synchronized void restart(){
		this.stop();
		this.start();
	}

	private class MyTask extends TimerTask{
		public void run() {
			System.out.println("CancelOrderConfirmTimer timer out.");
			OrderCancelResult_9C16_Handler.confirmOrderCancelFromServer(Constant.ORDER_FINISH_CANCEL);
		}
	} 
}
