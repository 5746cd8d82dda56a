/*
 * Download request event carrying a URL and a cache file path. Its key is
 * navigation__HttpDownloadEvent, so its handlers must be registered under that source and id.
 */
package com.lorvazo.android.pool.event;

import java.net.URL;

public class HTTPDownloadEvent extends Event {
	private String cacheFile ;
	private URL url ;
	
	public HTTPDownloadEvent(){
		this.setSource("navigation") ;
		this.setType(COMMON_TYPE) ;
		this.setIdentification("HttpDownloadEvent") ;
	}
	
	public String getCacheFile() {
		return cacheFile;
	}
	
	public void setCacheFile(String cacheFile) {
		this.cacheFile = cacheFile;
	}
	
	public URL getUrl() {
		return url;
	}
	
	public void setUrl(URL url) {
		this.url = url;
	}
	
}
