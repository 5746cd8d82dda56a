/*
 * Consumes a common response event that acknowledges an earlier outgoing message, identified by
 * responseMessageId and responseFlowId. A reply to message 0x0B10 whose flow id matches
 * LocationReportUtil's current flow id clears that utility's receive flag, which GpsDataHandler
 * raises.
 */
package com.lorvazo.bluebirddriver.handler;

import android.app.Activity;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.activity.SettingActivity;
import com.lorvazo.bluebirddriver.util.LocationReportUtil;

public class CommonResponseHandler extends BlueBirdEventHandler {
	private String TAG = "CommonResponseHandler";

	@Override
	public EventHandler create0(Event e) {
		return new CommonResponseHandler();
	}

	@Override
	public String name() {
		return "CommonResponseHandler";
	}

	@Override
	public ExecuteResult execute() {
		// Unboxing to int throws if either value is absent.
		int responseMessageId = (Integer) event.getValue("responseMessageId");
		int responseFlowId = (Integer) event.getValue("responseFlowId");

        System.out.println(name() + ", messageId=0x" + Integer.toHexString(responseMessageId) + ", flowId=0x" + Integer.toHexString(responseFlowId) + " is received response");
        
        // Both fields must match. A reply to another message id, or to an older flow id, leaves
        // the flag set.
        if (responseMessageId == 0x0B10 && responseFlowId == LocationReportUtil.getInstance().getFlowId()) {
            LocationReportUtil.getInstance().setReceiveFlag(false);
    	}
        Activity ac= AppApplication.getApplication().getCurrentActivity();
        // Replies are matched against the settings screen's pending flow ids only while it is the
        // current activity; a match sends RESPONSE_UPDATE_PHONE or RESPONSE_UPDATE_PASSWORD to the
        // current handler.
        if(ac instanceof SettingActivity){
        	if (responseMessageId == 0x0B10 && responseFlowId == SettingActivity.getupdatePhoneFlowId()) {
        		AppApplication.getApplication().getCurrentHandler().sendEmptyMessage(SettingActivity.RESPONSE_UPDATE_PHONE);
        	}
        	// This check is independent of the one above, so if the phone and password flow ids
        	// are equal, one reply sends both messages.
        	if (responseMessageId == 0x0B10 && responseFlowId == SettingActivity.getupdatePasswordFlowId()) {
        		AppApplication.getApplication().getCurrentHandler().sendEmptyMessage(SettingActivity.RESPONSE_UPDATE_PASSWORD);
        	}
        }  
		return null;
	}
}
