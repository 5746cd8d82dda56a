/*
 * Keeps one shared instance that runs two timers. The report timer sends a phone information
 * message every 30 seconds. The GPS timer runs every second and, based on whether GpsReporter has
 * a fix and on receiveFlag, either requests GPS data, resends a stop message, or resets. start()
 * replaces the report timer and starts the GPS timer only if it is not already running. stop()
 * cancels both timers and clears receiveFlag. receiveFlag is set through setReceiveFlag(), and
 * flowId is read through getFlowId() while the GPS timer thread writes it.
 */
package com.lorvazo.bluebirddriver.util;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.bluebirddriver.connection.FlowIdUtil;
import com.lorvazo.bluebirddriver.data.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

public class LocationReportUtil {
	private static final String TAG = "LocationReportUtil";
	private Timer timer = null;
	private Timer gpsDataTimer = null;
	private boolean receiveFlag = false;
	private int flowId = -1;
	private static LocationReportUtil instance = new LocationReportUtil();

	private LocationReportUtil() {

	}

	public static LocationReportUtil getInstance() {
		return instance;
	}

	public void start() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// The first report goes out 30 s after start(). Because any previous timer is cancelled
		// first, repeated start() calls never stack report tasks.
		timer.schedule(new ReportTask(), 30000, 30000);
		startRequest();
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		stopRequest();
	}

	private class ReportTask extends TimerTask {
		@Override
		public void run() {
			try {
				Message message = PassThroughMessageUtil.getInstance().buildMobilePhoneInformation(
						UserInfo.getInstance().getDriverId(), UserInfo.getInstance().getPassword());
				Connections.getInstance().send(message);
			} catch (Exception e) {
				// Catching here keeps a failed send from ending the Timer thread, which would stop
				// all later reports.
				e.printStackTrace();
			}

		}
	}

	private void startRequest() {
		// An existing GPS timer is kept, so calling start() twice still leaves only one GPS task.
		if (gpsDataTimer == null) {
			gpsDataTimer = new Timer();
			gpsDataTimer.schedule(new GpsDataTask(), 0, 1000);
		}
	}

	private void stopRequest() {
		if (gpsDataTimer != null) {
			gpsDataTimer.cancel();
			gpsDataTimer = null;
		}
		receiveFlag = false;
	}

	public class GpsDataTask extends TimerTask {
		private Message stopMessage = null;

		public void run() {
			try {
				if (!GpsReporter.getInstance().isLocated() && !receiveFlag) {
					Message message = PassThroughMessageUtil.getInstance().buildRequestGpsData();
					Connections.getInstance().send(message);
				} else if (GpsReporter.getInstance().isLocated() && receiveFlag) {
					// The stop message is built once per episode and resent each second under the
					// same flowId, so getFlowId() stays stable until the reset branch runs.
					if (stopMessage == null) {
						stopMessage = PassThroughMessageUtil.getInstance().buildStopGpsData();
						flowId = FlowIdUtil.getInstance().nextFlowId();
						stopMessage.getHeader().putValue("flowId", flowId);
					}
					Connections.getInstance().send(stopMessage);
				} else {
					// Reached when exactly one of the two conditions holds, for example located
					// with receiveFlag false. The next stop episode then draws a new flow id, and
					// getFlowId() returns -1 in the meantime.
					stopMessage = null;
					flowId = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setReceiveFlag(boolean receiveFlag) {
		this.receiveFlag = receiveFlag;
	}

	public int getFlowId() {
		return flowId;
	}

}
