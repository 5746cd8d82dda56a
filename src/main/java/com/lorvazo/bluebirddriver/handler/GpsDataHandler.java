/*
 * Reads a location report event, logs its status, position, speed, direction and time, and sets
 * LocationReportUtil's receive flag to true. CommonResponseHandler sets the same flag back to
 * false when the matching 0x0B10 reply arrives.
 */
package com.lorvazo.bluebirddriver.handler;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.util.LocationReportUtil;

public class GpsDataHandler extends BlueBirdEventHandler {

	@Override
	public EventHandler create0(Event e) {
		return new GpsDataHandler();
	}

	@Override
	public String name() {
		return "GpsDataHandler";
	}

	@Override
	public ExecuteResult execute() {
		// A cast or parse error is caught and printed, and the receive flag is then not set,
		// because it is raised only after every value has been read.
		try{
			System.out.println(this.name());
		Long mdtStatus = (Long) event.getValue("mdtStatus");
		Long longitude = (Long) event.getValue("longitude");
		Long latitude = (Long) event.getValue("latitude");
		Integer speed = (Integer) event.getValue("speed");
		Integer direction = (Integer) event.getValue("direction");
		Long time = Long.parseLong((String) event.getValue("time"));
		
		System.out.println("mdtStatus="+mdtStatus+", longitude="+longitude+", latitude="+latitude+", speed="+speed+", direction="+direction+", time="+time);
		
		LocationReportUtil.getInstance().setReceiveFlag(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
