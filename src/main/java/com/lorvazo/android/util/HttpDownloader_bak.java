/*
 * Downloads a URL into a local file over HTTP, resuming from a byte offset with a Range header and
 * showing progress in a ProgressDialog. Dialog work is posted to the supplied Handler, while
 * download itself blocks the caller. The dialog is created, updated after every read and dismissed
 * in that posted order. The result records state 1 on success or 2 on any exception, plus the file
 * name and the bytes written.
 */
package com.lorvazo.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http 的下载工具类
 */
public class HttpDownloader_bak implements Downloader {

	private URL url = null;
	private Context context = null;
	private Handler handler = null;
	private ProgressDialog progressDialog = null;

	public HttpDownloader_bak(URL url, Context context, Handler handler) {
		this.url = url;
		this.context = context;
		this.handler = handler;
	}

	private void createProgressDialog(final int size) {
		handler.post(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("downloading,please wait a moment");
				progressDialog.setTitle("Download");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(size);
				progressDialog.show();
			}
		});
	}

	private void updateProgressDialog(final int progress) {
		handler.post(new Runnable() {
			public void run() {
				// Runnables on one Handler run in posting order, so the create runnable has
				// already set progressDialog by the time this runs.
				progressDialog.setProgress(progress);
			}
		});
	}

	private void dismissProgressDialog() {
		handler.post(new Runnable() {
			public void run() {
				// 连接失败时对话框可能尚未创建
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	@Override
	public DownloadResult download(int startIndex, String file) {
		DownloadResult downloadResult = new HttpDownloadResult();
		int offset = 0;// 下载数据的总偏移量，等价于下载文件的大小
		HttpURLConnection httpURLConnection;// http连接对象
		InputStream is = null; // 下载数据输入流
		RandomAccessFile raf = null; // 写数据的文件句柄
		try {
			System.out.println("url = " + url.toString());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestProperty("Range", "bytes=" + startIndex + "-");
			httpURLConnection.connect();

			// The content length is the size of this response, so for a partial reply it is the
			// remaining bytes, or -1 if unknown; it becomes the dialog maximum.
			int totalSize = httpURLConnection.getContentLength();
			createProgressDialog(totalSize);
			System.out.println(" totalSize : " + totalSize + " startIndex : " + startIndex);
			is = httpURLConnection.getInputStream();
			System.out.println("file = " + file);
			raf = new RandomAccessFile(file, "rw");
			// A server that ignores Range answers 200 with the whole file, written from the start.
			if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				startIndex = 0;
			}
			// Opening the file in rw mode does not truncate it, and writing starts at startIndex,
			// so bytes before that offset are kept.
			raf.seek(startIndex);
			byte buf[] = new byte[1024];
			int readsize = -1;
			while ((readsize = is.read(buf, 0, buf.length)) != -1) {
				// offset counts only the bytes written in this call, not startIndex, so both the
				// progress bar and the result measure this session alone.
				offset += readsize;
				raf.write(buf, 0, readsize);
				updateProgressDialog(offset);
			}
			httpURLConnection.disconnect();
			downloadResult.setState(1);
		} catch (Exception e) {
			downloadResult.setState(2);
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// These run after both success and failure, so the result always carries the file name and
		// the bytes written so far.
		downloadResult.setFile(file);
		downloadResult.setOffset(offset);
		dismissProgressDialog();
		return downloadResult;
	}

}
