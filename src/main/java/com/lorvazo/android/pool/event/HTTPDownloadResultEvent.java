/*
 * Event carrying a download result. It extends SystemEvent, but its constructor resets the source
 * to navigation, which gives the key navigation__HTTPDownloadResultEvent.
 */
package com.lorvazo.android.pool.event;

import com.lorvazo.android.util.HttpDownloadResult;

public class HTTPDownloadResultEvent extends SystemEvent {
	public static final String EVENT_ID = "HTTPDownloadResultEvent" ;
	private HttpDownloadResult result ;
	public HTTPDownloadResultEvent(){
		this.setIdentification(EVENT_ID) ;
		this.setSource("navigation") ;
		this.setType(Event.COMMON_TYPE) ;
	}
	
	public HttpDownloadResult getResult() {
		return result;
	}
	
	public void setResult(HttpDownloadResult result) {
		this.result = result;
	}
	
}
