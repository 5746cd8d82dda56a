/*
 * Builds a location report every second from the latest Location and GpsStatus handed in through
 * the synchronized setters, and broadcasts it as a GPSEvent through EventPools. For the GPS
 * provider, buildGPGGA, buildGPGSV and buildGPRMC are called in that order. They concatenate
 * NMEA-style sentences into the event's "nmea" value and fill named fields on the same event.
 * GPGSV and GPRMC read fields that GPGGA has already stored, so that order matters. For the
 * network provider, only the named fields are filled, from the current clock and the location's
 * coordinates.
 */
package com.lorvazo.bluebirddriver.util;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.bluebirddriver.data.GPSEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class GpsReporter {

	public static final int interval = 1000;
	private static final String TAG = "r600gps_GpsReporter";
	private static final long LOCATE_TIMEOUT = 15000;

	private static final String MESSAGE_SEPARATOR = "$";
	private static final String DATA_SEPARATOR = ",";
	private static final String MESSAGE_END = "*";

	private static final GpsReporter instance = new GpsReporter();
	/**
	 * Raw UTC offset of the default time zone in milliseconds, set once in the constructor;
	 * subtracting it from a millisecond time before formatting makes the formatter print UTC
	 * fields.
	 */
	private static long sTimeZone = 0;
	/**
	 * Static and written only by the timer task, so isLocated() reports the result of the last
	 * tick rather than computing a fresh one.
	 */
	private static boolean isLocated = false;//GPS是否更新着位置信息

	private Location location = null;
	/**
	 * Pattern gives 12 characters: substring(0,6) is ddMMyy (the date field) and substring(6) is
	 * HHmmss (the time field).
	 */
	private SimpleDateFormat localFormater = new SimpleDateFormat("ddMMyyHHmmss");
	private GpsStatus gpsStatus = null;

	private String mProvider = null;

	private GpsReporter() {
		Calendar cal = Calendar.getInstance();  
		TimeZone timeZone = cal.getTimeZone();  
		sTimeZone = timeZone.getRawOffset();
	}

	public static GpsReporter getInstance() {
		return instance;
	}

	/**
	 * Each call creates a new Timer thread whose first tick runs after 1000 ms and then every 1000
	 * ms at a fixed rate; nothing here cancels it.
	 */
	public void start() {
		Timer regularReportTimer = new Timer("regularGpsReportTimer");
		regularReportTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				GPSEvent gpsEvent = new GPSEvent();
				gpsEvent.setProvider(mProvider);
				// With no location yet, no event is broadcast for that tick; only the located flag
				// is cleared.
				if (location == null) {
					isLocated = false;
				} else {
					isLocated = isLocated(location);
					StringBuffer message = new StringBuffer();
					if(mProvider.equals(LocationManager.GPS_PROVIDER)){
						// This local formatter shadows the field and is used only for the log
						// line, so both times there print in local time, not UTC.
						SimpleDateFormat localFormater = new SimpleDateFormat("ddMMyyHHmmss");
						Log.i(TAG, "isLocated=" + isLocated
								+ " System.currentTime="
								+ localFormater.format(System.currentTimeMillis())
								+ " gpsTime="
								+ localFormater.format(location.getTime()));
						//GPGGA
						message = buildGPGGA(location, gpsEvent);
						//GPGSV
						message.append(buildGPGSV(location, gpsEvent));
						//GPRMC
						message.append(buildGPRMC(location, gpsEvent));
					}else if(mProvider.equals(LocationManager.NETWORK_PROVIDER)){
						// Uses the device clock rather than the location's fix time, shifted to
						// UTC, then split into the same time and date fields that the GPS branch
						// produces.
						String utcTime = localFormater.format(System.currentTimeMillis() - sTimeZone);
						gpsEvent.putValue("UTC Time", utcTime.substring(6)+".000");
						gpsEvent.putValue("Date", utcTime.substring(0, 6));
						gpsEvent.putValue("Latitude", doubleToDDMM_MMMM(1,Math.abs(location.getLatitude())).toString());
						gpsEvent.putValue("N/S Indicator", location.getLatitude() > 0 ? "N":"S");
						gpsEvent.putValue("Longitude", doubleToDDMM_MMMM(2,Math.abs(location.getLongitude())).toString());
						gpsEvent.putValue("E/W Indicator", location.getLongitude() > 0 ? "E":"W");
						gpsEvent.putValue("Status", "A");
						gpsEvent.putValue("Speed Over Ground", String.format(Locale.US, "%.2f", 0.0));
						gpsEvent.putValue("Course Over Ground", String.format(Locale.US, "%.2f", 0.0));
					}
					
					// In the network branch nothing is appended to message, so the "nmea" value
					// carries only what the GPS branch builds.
					gpsEvent.putValue("nmea", message.toString());
					// 这里对外广播GPS事件
					EventPools.getInstance().broadcastEvent(gpsEvent);
				}
			}
		}, GpsReporter.interval, GpsReporter.interval);
	}

	private boolean isLocated(Location location) {
		// A fix counts as current while it is at most LOCATE_TIMEOUT (15 s) old; a fix stamped
		// 16000 ms ago gives false.
		return (System.currentTimeMillis() - location.getTime() <= GpsReporter.LOCATE_TIMEOUT);
	}

	public boolean isLocated() {
		return isLocated;
	}

	/**
	 * XORs every character of str together and returns the result as uppercase hex; callers pass
	 * the sentence without its leading "$" and before "*" is appended.
	 */
	private String getCheckSum(String str) {
		int chk = str.charAt(0);
		for (int i = 1; i < str.length(); i++) {
			int c = str.charAt(i);
			chk = chk ^ c;
		}
		return Integer.toHexString(chk).toUpperCase();
	}

	/**
	 * @param flag
	 *            1为纬度，2为经度
	 */
	public StringBuffer doubleToDDMM_MMMM(int flag, double x) {
		StringBuffer str = new StringBuffer();
		int d = (int) Math.floor(x);
		double m = (x - d) * 60;
		if(flag == 1){
			str.append(String.format(Locale.US, "%1$02d%2$07.4f", d, m));
		}else{
			str.append(String.format(Locale.US, "%1$03d%2$07.4f", d, m));
		}
		return str;
	}

	public StringBuffer buildGPGGA(Location location, GPSEvent event) {
		StringBuffer gpgga = new StringBuffer();
		// 头
		gpgga.append(MESSAGE_SEPARATOR);
		// 类型
		gpgga.append("GPGGA");
		// 分隔
		gpgga.append(DATA_SEPARATOR);

		// UTC时间
		gpgga.append(localFormater.format(location.getTime() - sTimeZone).substring(6)).append(".000");
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// 纬度
		gpgga.append(doubleToDDMM_MMMM(1,Math.abs(location.getLatitude())));
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// N/S
		if (location.getLatitude() > 0)
			gpgga.append("N");
		else
			gpgga.append("S");
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// 经度
		gpgga.append(doubleToDDMM_MMMM(2,Math.abs(location.getLongitude())));
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// E/W
		if (location.getLongitude() > 0)
			gpgga.append("E");
		else
			gpgga.append("W");
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// 定位解
		gpgga.append("1");
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// 卫星数量
		int count = 0;
		if(gpsStatus != null){
			int maxSatellites = gpsStatus.getMaxSatellites();
			Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
					.iterator();
			// Counts the satellites in the status snapshot, bounded by getMaxSatellites; the count
			// becomes the satellites-used field, which buildGPGSV later reads back.
			while (iters.hasNext() && count <= maxSatellites) {
				iters.next();
				count++;
			}
		}
		gpgga.append(Integer.toString(count));
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// HDOP
		if (location.hasAccuracy())
			gpgga.append(String.format(Locale.US, "%.1f", location.getAccuracy()));
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// MSL Altitude
		if (location.hasAltitude())
			gpgga.append(String.format(Locale.US, "%.1f", location.getAltitude()));
		// 单位
		gpgga.append(",M,");
		// Geoid Separation
		if (location.hasAccuracy())
			gpgga.append("8.3");
		// 分隔
		gpgga.append(",M,");
		// 分隔
		gpgga.append(DATA_SEPARATOR);
		// 差分
		gpgga.append("0000");
		// 校验和构建
		String check = getCheckSum(gpgga.toString().substring(1));
		// 尾
		gpgga.append(MESSAGE_END);
		// 校验和
		gpgga.append(check);
		
		/*GPS事件填充*/
		String[] datas = gpgga.toString().split(DATA_SEPARATOR);
		event.putValue("UTC Time",        datas[1]);
		event.putValue("Latitude",        datas[2]);
		event.putValue("N/S Indicator",   datas[3]);
		event.putValue("Longitude",       datas[4]);
		event.putValue("E/W Indicator",   datas[5]);
		event.putValue("Position Fix Indicator",          datas[6]);
		event.putValue("Satellites Used", datas[7]);
		event.putValue("HDOP",            datas[8]);
		event.putValue("MSL Altitude",    datas[9]);
		event.putValue("MSL Altitude Units", datas[10]);
		event.putValue("Geoid Separation", datas[11]);
		event.putValue("Geoid Separation Units", datas[12]);
		event.putValue("Age of Diff. Corr", datas[13]);
		String[] datas2 = datas[14].split("\\*");
		event.putValue("Diff. Ref. Station ID", datas2[0]);
		event.putValue("CheckSum",        datas2[1]);
		
		// 换行
		gpgga.append("\r\n");
		return gpgga;
	}

	public StringBuffer buildGPGSA() {
		StringBuffer gpgsa = new StringBuffer();
		// 头
		gpgsa.append(MESSAGE_SEPARATOR);
		// 类型
		gpgsa.append("GPGSA");
		// 分隔
		gpgsa.append(DATA_SEPARATOR);
		return gpgsa;
	}

	public StringBuffer buildGPGSV(Location location, GPSEvent event) {
		StringBuffer gpgsv = new StringBuffer();
		// 头
		gpgsv.append(MESSAGE_SEPARATOR);
		// 类型
		gpgsv.append("GPGSV");
		// 分隔
		gpgsv.append(DATA_SEPARATOR);
		// 消息条数
		gpgsv.append("1");
		// Event keys in this method end in "0", and per-satellite keys add the loop index, giving
		// e.g. "Satellite ID00", "Satellite ID01".
		event.putValue("Number of Messages0", "1");
		// 分隔
		gpgsv.append(DATA_SEPARATOR);
		// 序列号
		gpgsv.append("1");
		event.putValue("message Number0", "1");
		// 分隔
		gpgsv.append(DATA_SEPARATOR);
		// 卫星数量
		gpgsv.append((String)event.getValue("Satellites Used"));
		// 分隔
		gpgsv.append(DATA_SEPARATOR);
		event.putValue("Satellite in view0", (String)event.getValue("Satellites Used"));

		int i=0;
		if (gpsStatus != null) {
			int maxSatellites = gpsStatus.getMaxSatellites();
			Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
					.iterator();
			while (iters.hasNext() && i <= maxSatellites) {
				GpsSatellite s = iters.next();
				// PRN
				gpgsv.append(Integer.toString(s.getPrn()));
				// 分隔
				gpgsv.append(DATA_SEPARATOR);
				event.putValue("Satellite ID0"+i, Integer.toString(s.getPrn()));
				// 卫星俯仰
				gpgsv.append(Integer.toString((int) s.getElevation()));
				// 分隔
				gpgsv.append(DATA_SEPARATOR);
				event.putValue("Elevation0"+i, Integer.toString((int) s.getElevation()));
				// 卫星方位角
				gpgsv.append(Integer.toString((int) s.getAzimuth()));
				// 分隔
				gpgsv.append(DATA_SEPARATOR);
				event.putValue("Azimuth0"+i, Integer.toString((int) s.getAzimuth()));
				// 该卫星的SNR
				gpgsv.append(Integer.toString((int) s.getSnr()));
				// 分隔
				gpgsv.append(DATA_SEPARATOR);
				event.putValue("SNR0"+i, Integer.toString((int) s.getSnr()));
				i++;
			}
		}else{
			// PRN
			gpgsv.append(0);
			// 分隔
			gpgsv.append(DATA_SEPARATOR);
			event.putValue("Satellite ID0"+i, 0);
			// 卫星俯仰
			gpgsv.append(0);
			// 分隔
			gpgsv.append(DATA_SEPARATOR);
			event.putValue("Elevation0"+i, 0);
			// 卫星方位角
			gpgsv.append(0);
			// 分隔
			gpgsv.append(DATA_SEPARATOR);
			event.putValue("Azimuth0"+i, 0);
			// 该卫星的SNR
			gpgsv.append(0);
			// 分隔
			gpgsv.append(DATA_SEPARATOR);
			event.putValue("SNR0"+i, 0);
		}
		// Removes the separator left after the last SNR value before the checksum is taken.
		gpgsv.deleteCharAt(gpgsv.length() - 1);
		// 校验和构建
		String check = getCheckSum(gpgsv.toString().substring(1));
		
		// 尾
		gpgsv.append(MESSAGE_END);
		// 校验和
		gpgsv.append(check);
		// 换行
		gpgsv.append("\r\n");
		return gpgsv;
	}

	public StringBuffer buildGPRMC(Location location, GPSEvent event) {
		StringBuffer gprmc = new StringBuffer();
		// 头
		gprmc.append(MESSAGE_SEPARATOR);
		// 类型
		gprmc.append("GPRMC");
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		// UTC时间
		gprmc.append((String)event.getValue("UTC Time"));
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		// 定位状态
		gprmc.append("A");
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		event.putValue("Status", "A");
		// 纬度
		gprmc.append((String)event.getValue("Latitude"));
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		// N/S
		gprmc.append((String)event.getValue("N/S Indicator"));
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		// 经度
		gprmc.append((String)event.getValue("Longitude"));
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		// E/W
		gprmc.append((String)event.getValue("E/W Indicator"));
		// 分隔
		gprmc.append(DATA_SEPARATOR);

		// 地面速率
		gprmc.append(String.format(Locale.US, "%.2f", location.getSpeed() * 3600 / 1852));
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		event.putValue("Speed Over Ground", String.format(Locale.US, "%.2f", location.getSpeed() * 3600 / 1852));

		// 方位角
		if (location.hasBearing())
			gprmc.append(String.format(Locale.US, "%.2f", location.getBearing()));
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		// Stored even when the location has no bearing, whereas the sentence leaves that field
		// empty in that case.
		event.putValue("Course Over Ground", String.format(Locale.US, "%.2f", location.getBearing()));
		// 日期
		String utcTime = localFormater.format(location.getTime() - sTimeZone);
		gprmc.append(utcTime.substring(0,6));
		// 分隔
		gprmc.append(DATA_SEPARATOR);
		event.putValue("Date", utcTime.substring(0,6));
		
		// 磁极偏差
		gprmc.append(DATA_SEPARATOR);
		// 磁极偏差指向
		gprmc.append(DATA_SEPARATOR);

		// 模式指示
		gprmc.append("A");

		// 校验和构建
		String check = getCheckSum(gprmc.toString().substring(1));
		
		// 尾
		gprmc.append(MESSAGE_END);
		// 校验和
		gprmc.append(check);

		// Returned without a trailing CRLF, unlike the other sentences; it is the last one
		// appended to the message in start().
		return gprmc;
	}

	public void setProvider(String provider) {
		mProvider = provider;
	}
	
	/**
	 * Replaces the location that the timer task reads on its next tick.
	 */
	public synchronized void updateLocation(Location location) {
		this.location = location;
	}

	/**
	 * Replaces the satellite snapshot that buildGPGGA and buildGPGSV iterate.
	 */
	public synchronized void updateGpsStatus(GpsStatus gpsStatus) {
		this.gpsStatus = gpsStatus;
	}
}
