/*
 * A Message preset as a GPS event: each new instance has source "gps", an empty type and
 * identification 0x1001 (4097). An optional provider name can be set afterwards.
 */
package com.lorvazo.bluebirddriver.data;

import com.lorvazo.android.connection.Message;

public class GPSEvent extends Message {
	public static final String NMEA = "nmea";
	public static final Integer EVENT_ID=0x1001;
	private String provider = null;
	public GPSEvent(){
		setSource("gps");
		setType("");
		setIdentification(EVENT_ID);
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
}
