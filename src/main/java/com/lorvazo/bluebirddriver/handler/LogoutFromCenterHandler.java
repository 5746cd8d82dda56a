/*
 * Logs the logout reason carried by the event and then passes it to HttpConnectionUtil's logout.
 * Reasons 0 and 1 get their own log line; any other value, 999 included, is logged as an error but
 * is still passed on unchanged.
 */
package com.lorvazo.bluebirddriver.handler;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.util.HttpConnectionUtil;

public class LogoutFromCenterHandler extends BlueBirdEventHandler {
	/**
	 * Reason codes read from the event's "reason" value; only 0 and 1 are named in the switch
	 * below.
	 */
	public static final int LOGOUT_REASON_LOGOUT_FROM_MDT	= 0;
	public static final int LOGOUT_REASON_LOGIN_OHTER_DEVICE= 1;
	public static final int LOGOUT_REASON_USER_OPERATE		= 999;
	

	@Override
	public EventHandler create0(Event e) {
		return new LogoutFromCenterHandler();
	}
	
	@Override
	public String name(){
		return "LogoutFromCenterHandler";
	}

	@Override
	public ExecuteResult execute() {
		// The value must be an Integer; a missing value fails on unboxing before anything is
		// logged or sent.
		int reason = (Integer)(event.getValue("reason"));

		switch(reason){
		case LOGOUT_REASON_LOGOUT_FROM_MDT:
			System.out.println("LogoutFromCenterHandler LOGOUT_REASON_LOGOUT_FROM_MDT");
			break;
		case LOGOUT_REASON_LOGIN_OHTER_DEVICE:
			System.out.println("LogoutFromCenterHandler LOGOUT_REASON_LOGIN_OHTER_DEVICE");
			break;
		default:
			System.err.println("error reason :"+reason);
		}
		
		// Runs for every reason, after the log line.
		HttpConnectionUtil.getInstance().logout(reason);
		return null;
	}
}
