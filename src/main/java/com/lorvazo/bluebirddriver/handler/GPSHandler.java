/*
 * Turns a raw GPS event with text fields into a GPS object, stores it in the shared DataPools, and
 * notifies the current activity's handler with what 0 and object EVENT_GPS_DATA. readFromEvent
 * parses each field, converts degree-minute coordinates to decimal degrees, shifts the time by
 * eight hours into a yyMMddHHmmss string, and applies hemisphere signs. A parse failure is caught,
 * so the returned GPS keeps only the fields set before the failure.
 */
package com.lorvazo.bluebirddriver.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvazo.android.pool.data.DataPools;
import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.android.util.CommonUtil;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.data.GPS;
import com.lorvazo.bluebirddriver.data.GPSEvent;

import java.util.Calendar;

public class GPSHandler extends BlueBirdEventHandler {
	private static final String TAG = "r600gps";

	@Override
	public EventHandler create0(Event e) {
		return new GPSHandler();
	}

	@Override
	public String name() {
		return "GPSHandler";
	}

	@Override
	public ExecuteResult execute() {
		GPSEvent gpsEvent = (GPSEvent) event;
		GPS gps = readFromEvent(gpsEvent);
		// Stored even when parsing failed partway, so DataPools may receive a partly filled GPS.
		DataPools.getInstance().updateData(gps);

		// Assumes a current handler exists; the message is delivered on that handler's thread.
		Handler handler = AppApplication.getApplication().getCurrentHandler();
		Message message = handler.obtainMessage(0, "EVENT_GPS_DATA");
		handler.sendMessage(message);
		return null;
	}

	private final String LATITUDE = "Latitude";
	private final String LONGITUDE = "Longitude";
	private final String SPEED = "Speed Over Ground";
	private final String COURSE = "Course Over Ground";
	private final String DATE = "Date";
	private final String TIME = "UTC Time";
	private final String SATELLITE = "Satellites Used";
	private final String STATUS = "Status";
	private final String NS = "N/S Indicator";
	private final String EW = "E/W Indicator";

	@SuppressWarnings("deprecation")
	private GPS readFromEvent(GPSEvent gpsEvent) {
		GPS gps = new GPS();
		try {
			double latitude = 0;
			double longitude = 0;
			double speed = 0;
			double course = 0;

			// A blank string leaves the value at 0 instead of failing.
			String latitudeStr = (String) gpsEvent.getValue(LATITUDE);
			String longitudeStr = (String) gpsEvent.getValue(LONGITUDE);
			String speedStr = (String) gpsEvent.getValue(SPEED);
			String courseStr = (String) gpsEvent.getValue(COURSE);

			if (!CommonUtil.isBlankString(latitudeStr)) {
				latitude = convertDDMMMMMMToDegree(Double
						.parseDouble(latitudeStr));
			}
			gps.setLatitude(latitude);
			if (!CommonUtil.isBlankString(longitudeStr)) {
				longitude = convertDDMMMMMMToDegree(Double
						.parseDouble(longitudeStr));
			}
			gps.setLongitude(longitude);
			if (!CommonUtil.isBlankString(speedStr)) {
				speed = Double.parseDouble(speedStr) * 1.852;// 节转换为公里/小时
			}
			gps.setSpeed(speed);

			if (!CommonUtil.isBlankString(courseStr)) {
				course = Double.parseDouble(courseStr);
			}
			// Course is truncated toward zero to whole degrees; for example, 123.9 becomes 123.
			gps.setDirection((int) course);

			String date = (String) gpsEvent.getValue(DATE);
			String time = (String) gpsEvent.getValue(TIME);

			// Date is read as ddMMyy and time as HHmmss. A string shorter than six characters
			// throws here, leaving the time, located flag and hemisphere unset.
			String day = date.substring(0, 2);
			String month = date.substring(2, 4);
			String year = date.substring(4, 6);

			String hour = time.substring(0, 2);
			String minute = time.substring(2, 4);
			String second = time.substring(4, 6);
			// Adds eight hours. Calendar is lenient by default, so an hour past 23 rolls into the
			// next day: 20:15:00 on 311223 becomes 240101041500.
			int hourInt = Integer.parseInt(hour) + 8;

			Calendar calendar = Calendar.getInstance();
			calendar.set(Integer.parseInt(year) + 2000,
					Integer.parseInt(month) - 1, Integer.parseInt(day),
					hourInt, Integer.parseInt(minute), Integer
							.parseInt(second));
			// Two-digit year counted from 2000; addZero pads each part.
			String year1 = addZero(calendar.get(Calendar.YEAR)-2000);
			String month1 = addZero(calendar.get(Calendar.MONTH)+1);
			String day1 = addZero(calendar.get(Calendar.DATE));
			String hh1 = addZero(calendar.get(Calendar.HOUR_OF_DAY));
			String mi1 = addZero(calendar.get(Calendar.MINUTE));
			String sec1 = addZero(calendar.get(Calendar.SECOND));
			StringBuffer gpsTime = new StringBuffer().append(year1).append(month1).append(
					day1).append(hh1).append(mi1).append(sec1);

			gps.setTime(gpsTime.toString());

			String isLocatedString = (String) gpsEvent.getValue(STATUS);
			// Only status V marks the fix as not located; any other text counts as located.
			if (isLocatedString.equals("V"))
				gps.setLocated(false);
			else
				gps.setLocated(true);
			String nOrSString = (String) gpsEvent.getValue(NS);
			// Only S and W change the hemisphere; any other text means north or east.
			if (nOrSString.equals("S"))
				gps.setSouth(true);
			else
				gps.setSouth(false);
			String eOrWString = (String) gpsEvent.getValue(EW);
			if (eOrWString.equals("W"))
				gps.setEast(false);
			else
				gps.setEast(true);

			// The unsigned values parsed above are negated here for a south latitude or a west
			// longitude.
			gps.setLatitude(gps.getLatitude()
					* (gps.isSouth() ? -1 : 1));
			gps.setLongitude(gps.getLongitude()
					* (gps.isEast() ? 1 : -1));

			Log.i(TAG, "bluebirddriver gps:longitude=" + gps.getLongitude()
					+ (gps.isEast() ? "E" : "W") + ", latitude="
					+ gps.getLatitude() + (gps.isSouth() ? "S" : "N")
					+ ", time=" + gps.getTime() + ", speed=" + gps.getSpeed());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gps;
	}

	/**
	 * Splits ddmm.mmmm into degrees and minutes: 3114.5 gives d = 31.145, so the result is 31 +
	 * 0.145 / 60 * 100 ≈ 31.2417. For negative input, ceil rounds toward zero, so the degrees and
	 * the minutes keep the same sign.
	 */
	private double convertDDMMMMMMToDegree(double source) {
		double result;
		double d = source / 100;
		if (d < 0) {
			result = Math.ceil(d) + (d - Math.ceil(d)) / 60 * 100;
		} else {
			result = Math.floor(d) + (d - Math.floor(d)) / 60 * 100;
		}
		return result;
	}

	/**
	 * Pads 0 to 9 to two digits; negative numbers are returned unpadded.
	 */
	private String addZero(int num) {
		return num < 10 ? String.valueOf("0" +num):String.valueOf(num);
	}
}
