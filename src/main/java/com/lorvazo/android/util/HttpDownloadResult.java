/*
 * A download result that also records the URL the file came from.
 */
package com.lorvazo.android.util;

import java.net.URL;

public class HttpDownloadResult extends DownloadResult {

	private URL url;

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}
}
