/*
 * Downloads into a file from a start offset and returns a DownloadResult.
 */
package com.lorvazo.android.util;

public interface Downloader {

	DownloadResult download(int startIndex, String file);
}
