/*
 * Copies the MDT status from the event into the shared Global instance, so later readers of Global
 * see it, and logs the value.
 */
package com.lorvazo.bluebirddriver.handler;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.util.MyLog;

public class MdtStatusChangeHandler_9C18_Handler extends BlueBirdEventHandler {

	/**
	 * Built at field initialisation, so the log tag is the runtime simple class name returned by
	 * name().
	 */
	private MyLog logger=new MyLog(name());
	public MdtStatusChangeHandler_9C18_Handler() {
		super();
	}


	@Override
	public EventHandler create0(Event e) {
		return new MdtStatusChangeHandler_9C18_Handler();
	}

	@Override
	public String name() {
		return this.getClass().getSimpleName();
	}



	@Override
	public ExecuteResult execute() {
		logger.info("execute()");
		//更新Mdt状态
		int mdtStatus = (Integer) event.getValue("mdtStatus");
		// Global keeps only the latest value; each event overwrites the previous status.
		Global.getInstance().setMdtStatus(mdtStatus);
		logger.info("  mdtStatus= " + mdtStatus);
		return null;
	}



}
