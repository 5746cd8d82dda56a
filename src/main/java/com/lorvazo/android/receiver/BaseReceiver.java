/*
 * Gives subclasses a ContextUtil for the received context while execute runs, then clears it;
 * subclasses override execute, which does nothing by default.
 */
package com.lorvazo.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvazo.android.util.ContextUtil;

public class BaseReceiver extends BroadcastReceiver {

	protected ContextUtil contextUtil = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		contextUtil = new ContextUtil(context);
		this.execute(context, intent);
		contextUtil = null;
	}
	
	public void execute(Context context, Intent intent) {
		
	}
}
