/*
 * Reacts to an assignment result event carrying orderId, assignmentResult and type. For results 0,
 * 1 and 2 it stores the value in the shared Global instance and, if BidtestActivity is the current
 * activity, finishes it through its static instance field. Result 0 also empties the bid queue and
 * sets BidResultHandler's flag to false, so ConciseHandler stops starting BidtestActivity for new
 * orders. Any other result is only logged.
 */
package com.lorvazo.bluebirddriver.handler;

import android.app.Activity;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.activity.BidtestActivity;
import com.lorvazo.bluebirddriver.util.BidQueueUtil;

public class AssignmentResult_9C15_Handler extends BlueBirdEventHandler {
	@Override
	public EventHandler create0(Event e) {
		return new AssignmentResult_9C15_Handler();
	}

	@Override
	public String name() {
		return "AssignmentResult_9C15_Handler";
	}

	@Override
	public ExecuteResult execute() {
		System.out.println(this.name());
		// These are unboxing casts, so a missing value or one of another type throws before any
		// state changes. type is read only for logging.
		long orderId = (Long) event.getValue("orderId");
		int assignmentResult = (Integer) event.getValue("assignmentResult");
		int type = (Integer) event.getValue("type");
		
		System.out.println("AssignmentResult_9C15_Handler~~~assignmentResult="+assignmentResult+",orderId="+orderId+" type="+type);
		if (assignmentResult == 0) {
			System.out.println("AssignmentResult_9C15_Handler~~~assignmentSuccess="+assignmentResult);
			
			// This is the same clearing that BidResultHandler performs for its own result 0.
			BidQueueUtil.getInstance().clear();
			BidResultHandler.setBidResultok(false);
			
			Global.getInstance().setAssignmentResult(0);
	        Activity activity = AppApplication.getApplication().getCurrentActivity();
	        if(activity instanceof BidtestActivity){
	        	BidtestActivity.instance.finish();
	        }
	        
		} else if (assignmentResult == 1) {
			Global.getInstance().setAssignmentResult(1);
			
			System.out.println("AssignmentResult_9C15_Handler~~~assignmentFail="+assignmentResult);
			
			 Activity activity = AppApplication.getApplication().getCurrentActivity();
		        if(activity instanceof BidtestActivity){
		        	BidtestActivity.instance.finish();
		        }
		} else if (assignmentResult == 2) {
			Global.getInstance().setAssignmentResult(2);
			
			System.out.println("AssignmentResult_9C15_Handler~~~assignmentTimeOut="+assignmentResult);
			
			 Activity activity = AppApplication.getApplication().getCurrentActivity();
		        if(activity instanceof BidtestActivity){
		        	BidtestActivity.instance.finish();
		        }
		}
		// Returns null on every branch; no ExecuteResult is produced.
		return null;
	}
}
