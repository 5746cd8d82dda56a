/*
 * Handles a bid result event and holds two static flags that other handlers read and set. Result 0
 * empties BidQueueUtil's queue and sets BidResultok to false; result 1 and any other value are
 * only logged.
 */
package com.lorvazo.bluebirddriver.handler;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.util.BidQueueUtil;

public class BidResultHandler extends BlueBirdEventHandler {
	/**
	 * Starts true. While it is true, ConciseHandler may start BidtestActivity for a new order.
	 * Result 0 here and in AssignmentResult_9C15_Handler sets it to false.
	 */
	private static Boolean BidResultok=true;
	/**
	 * ConciseHandler sets this to false before starting BidtestActivity, and
	 * EngageToVacant_9C14_Handler.change2Vacant also sets it to false.
	 */
	private static Boolean Even = false;
	public static Boolean getEven() {
		return Even;
	}
	
	public static void setEven(Boolean even) {
		Even = even;
	}
	public static Boolean getBidResultok() {
		return BidResultok;
	}
	public static void setBidResultok(Boolean bidResultok) {
		System.out.println("setBidResultok="+bidResultok);
		BidResultok = bidResultok;
	}
	@Override
	public EventHandler create0(Event e) {
		return new BidResultHandler();
	}

	@Override
	public String name() {
		return "BidResultHandler";
	}

	@Override
	public ExecuteResult execute() {
		System.out.println(this.name());
		long orderId = (Long) event.getValue("orderId");
		int result = (Integer) event.getValue("result");
		
		System.out.println("BidResultHandler ~~~result="+result+",orderId="+orderId);
		if (result == 0) {
            System.out.println("BidResultHandler ~~~resultok="+result);
			BidQueueUtil.getInstance().clear();
			setBidResultok(false);
		} else if (result == 1) {
			System.out.println("BidResultHandler ~~~resultfail="+result);
		}
		return null;
	}
	

}
