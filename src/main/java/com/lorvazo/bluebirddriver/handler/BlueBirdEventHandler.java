/*
 * Base class for the app's event handlers. It gives each handler a ContextUtil bound to the
 * application, which opens and closes database access objects. It also wraps the inherited call()
 * so that some gateway messages are acknowledged after they are handled.
 */
package com.lorvazo.bluebirddriver.handler;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.database.BaseDatabase;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.android.util.ContextUtil;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.util.GatewayMessageUtil;

public abstract class BlueBirdEventHandler extends EventHandler {
	
	private ContextUtil contextUtil;
	
	public BlueBirdEventHandler(){
		contextUtil = new ContextUtil(AppApplication.getApplication());
	}
	
	
	@Override
	public ExecuteResult call() throws Exception {
		// The handler's own work runs first. The acknowledgement below is sent only after it
		// returns and is skipped if it throws.
		ExecuteResult result = super.call();
		
		if((event instanceof Message) && ((event.getSource()).toString()).equals("gateway")){
			Object flowId = ((Message) event).getHeader().getValue("flowId");
			Integer message = (Integer) ((Message) event).getMessageId();
			Message commonMessage = GatewayMessageUtil.getInstance().buildCommonResponse(flowId, message, 0);
			// A common response with result 0 is built for every gateway Message, but it is sent
			// only when the message id is 0x8B01.
			if( message == 0x8B01)
			   Connections.getInstance().send(commonMessage);            
		}
		return result;
	}

	@Override
	protected BaseDatabase createDAO(Class<?> clz) {
		return contextUtil.createDataBase(clz);
	}

	@Override
	protected void closeAllDAO() {
		contextUtil.closeAllDAO();
	}
}
