package com.lorvazo.android.util;

/**
 * The outcome of a download: state 1 done, 2 unfinished or failed; offset is the bytes written.
 */
public class DownloadResult {

	private int state;
	private String file;
	private int offset;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
