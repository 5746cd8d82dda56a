/*
 * Downloads an upgrade APK over HTTP into external storage, resuming a partial file, then installs
 * it. download does its network and file work on the calling thread. The byte offset and state of
 * each download are saved through HTTPDownloadCacheDAO under the URL, and the next call asks for
 * the rest with a Range header. Dialog work is posted to the application's current Handler. If the
 * user dismisses the progress dialog, progress moves to an ongoing notification, which a failure
 * then replaces with a failure message. The downloading flag makes overlapping calls return at
 * once.
 */
package com.lorvazo.bluebirddriver.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lorvazo.android.util.APKInstaller;
import com.lorvazo.android.util.HttpDownloadResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.database.HTTPDownloadCacheDAO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadUtil {
	private static final String TAG = "HttpDownloadUtil";
	/**
	 * Files go to the root of external storage, named after the last segment of the URL.
	 */
	private static String DOWN_FILE = Environment.getExternalStorageDirectory()
			.getPath()+File.separator;
	private static HttpDownloadUtil instance = new HttpDownloadUtil();

	/**
	 * True while a download runs; a second call that passes the version and extension check
	 * returns immediately.
	 */
	private boolean downloading=false;
	private NotificationManager mNotificationManager = null;
	private Notification.Builder builder;

	/**
	 * Set when the user dismisses the dialog; from then on progress is shown through the
	 * notification instead of the dialog.
	 */
	private boolean isDialogDismiss = false;
	private ProgressDialog progressDialog = null;
	
	private HttpDownloadUtil() {
		mNotificationManager = (NotificationManager)AppApplication.getApplication().
                getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static HttpDownloadUtil getInstance() {
		return instance;
	}
	
	/**
	 * Nothing is downloaded when versionName equals the running version or the URL does not end in
	 * "apk"; for a URL ending in "/driver_2.apk" the file is DOWN_FILE + "driver_2.apk".
	 */
	public void download(String versionName,String urlString) {

			if (versionName.equals(SoftwareVersionManager.VERSION)||!urlString.endsWith("apk")) {
				 downloading=false;
			}else {
				if(downloading){
					return;
				}else{
					downloading=true;
				}
				isDialogDismiss = false;
				if (mNotificationManager != null) {
					mNotificationManager.cancel(Global.NOTIFY_DOWNLOADING);
				}

				// Becomes true once the connection is made; the finally block touches the cache
				// and notifications only in that case, so failures before connecting leave the
				// cache as it was.
				boolean isCheckConnectDownload = false;
				String[] urlDecompose = urlString.split("/");
				String fileName = DOWN_FILE + urlDecompose[urlDecompose.length - 1];
				// State 1 is written only after the stream ends; 2 is written at each checkpoint
				// and after an exception.
				int state = 2;
				int typeTranslate = 0;
				int startIndex = 0;
				int offset = 0;
				HttpDownloadResult downloadResultCache = null;
				URL url = null;
				try {
					url = new URL(urlString);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					downloading=false;
					return;
				}

			/* Get downloadCache which corresponds to the URL */
				HTTPDownloadCacheDAO httpDownloadCacheDAO = new HTTPDownloadCacheDAO(
						AppApplication.getApplication());
				downloadResultCache = httpDownloadCacheDAO
						.queryCache(url);


				if (downloadResultCache == null) {
					downloadResultCache = new HttpDownloadResult();
				}
				int totalSize = 0;

				InputStream is = null;
			/* Create new file for caching */
				RandomAccessFile randomAccessFile = null;
				try {
					downloadResultCache.setFile(fileName);

					HttpURLConnection httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setReadTimeout(1000 * 60);
					// Asks only for the bytes after the saved offset; with an offset of 40960 the
					// header is "bytes=40960-".
					httpURLConnection.setRequestProperty("Range", "bytes="
							+ downloadResultCache.getOffset() + "-");
					httpURLConnection.connect();
					totalSize = httpURLConnection.getContentLength();

					isCheckConnectDownload = true;

					// A server that ignores Range answers 200 with the whole file, written from the
					// start.
					if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						downloadResultCache.setOffset(0);
					}
					Log.i(TAG, "url = "+url.toString()+", totalSize : " + totalSize
							+ ", startIndex : " + downloadResultCache.getOffset());
					startIndex = downloadResultCache.getOffset();
					createProgressDialog(totalSize,startIndex);
					is = httpURLConnection.getInputStream();

					// 判断是否成功
					boolean initRandomAccessFileSuc = false;
					int reInit = 0;

					// 最多尝试RE_INIT_MAX次
					final int RE_INIT_MAX = 120;
					// Opening the file is tried up to 121 times (reInit 0 to 120), one second
					// apart.
					while (!initRandomAccessFileSuc && reInit <= RE_INIT_MAX) {
						try {
							// Mode "rwd" writes each chunk's content straight through to storage,
							// so the saved offset does not get ahead of the file.
							randomAccessFile = new RandomAccessFile(fileName, "rwd");
							initRandomAccessFileSuc = true;
						} catch (IOException e) {
							Log.i(TAG, "HttpDownloader init RandomAccessFile error,times="
									+ reInit);

							try {
								/** 暂停一秒后再次尝试初始化 */
								Thread.sleep(1000);
							} catch (Exception e0) {
								e0.printStackTrace();
							}
						}
						reInit++;
					}
					randomAccessFile.seek(downloadResultCache.getOffset());
					byte[] buf = new byte[1024];
					offset = downloadResultCache.getOffset();
					// The response only covers the remaining bytes, so add the already downloaded part
					totalSize += offset;
					while (true) {
						int readsize = is.read(buf, 0, buf.length);
						if (readsize == -1)
							break;
						offset += readsize;
						randomAccessFile.write(buf, 0, readsize);

						//如果进度对话框没有关闭的话，则更新进度对话框的值
						if(!isDialogDismiss){
							updateProgressDialog(offset);
						}
						
						typeTranslate = (int) (offset * 100L / totalSize);
						// mod < 50000 holds when offset is within 500 bytes past a whole-percent
						// mark, where offset*100 is a multiple of totalSize; with totalSize
						// 1,000,000 the marks are every 10,000 bytes, so offset 20,300 checkpoints
						// and 20,600 does not.
						int mod = (int) (offset * 100L % totalSize);
						if(mod<50000){
							if(isDialogDismiss){
								update(offset);
							}
							Log.i(TAG, " typeTranslate = "
									+ typeTranslate);
							// Each checkpoint saves the offset, so an interrupted download resumes
							// from the last checkpoint.
							downloadResultCache.setOffset(offset);
							state = 2;
							downloadResultCache.setState(state);
							downloadResultCache.setUrl(url);

							/* Update downloadCache information */
							httpDownloadCacheDAO
									.addOrUpdateCache(downloadResultCache);
						}
					}
					Log.i(TAG, " download is done ");
					httpURLConnection.disconnect();
					state = 1;
					downloadResultCache.setState(state);

				} catch (Exception e) {
					Log.e(TAG, " download exception ");
					state = 2;
					downloadResultCache.setState(state);
					e.printStackTrace();
				} finally {
				/* Close stream & file. */
					dismissProgressDialog();
					try {
						if (is != null) {
							is.close();
						}
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (isCheckConnectDownload) {
					/* Cache is no longer required */
						if (downloadResultCache.getState() == 1) {
							// 只有下载成功后，才清除
							httpDownloadCacheDAO.clearCache(url);

							if (!upgrade(fileName)) {
								Log.i(TAG, "upgrade failed!");
							} else {
								Log.i(TAG, "upgrade success!");
							}
							if (mNotificationManager != null) {
								mNotificationManager.cancel(Global.NOTIFY_DOWNLOADING);
							}
						} else {
							httpDownloadCacheDAO
									.addOrUpdateCache(downloadResultCache);
							downloadFailed("Failed!", offset, totalSize);
						}
					}

				}
				downloading=false;
			}
	}

	protected boolean upgrade(String fileName) {
		boolean isSuccess = false;
		APKInstaller ai = new APKInstaller();

		isSuccess = ai.install(fileName, AppApplication.getApplication());
		return isSuccess;
	}

	

	/**
	 * Posted to the application's current handler because download runs off the UI thread; later
	 * posts to that same handler run after this one, so the dialog exists when they update it.
	 */
	private void createProgressDialog(final int totalSize,final int startIndex) {
		Handler handler = AppApplication.getApplication().getCurrentHandler();
		handler.post(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(AppApplication.getApplication()
						.getCurrentActivity());
				progressDialog.setMessage("Downloading, please wait a moment!");
				progressDialog.setTitle("Downloading progress");
			    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			    progressDialog.setMax(totalSize+startIndex);
			    progressDialog.setProgress(startIndex);
			    
			    //设置进度条点击后弹出的提示框消失的事件
			    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					public void onDismiss(DialogInterface dialog) {
						System.out.println("OnDismissListener..........");
						isDialogDismiss=true;
						
						// Creates the notification and the builder field that update and
						// downloadFailed go on to use.
						showDownloadNotify(progressDialog.getMax(), progressDialog.getProgress());
					}
			    });
			    progressDialog.show();
			}
		});
	}
	
	private void updateProgressDialog(final int progress){
		Handler handler = AppApplication.getApplication().getCurrentHandler();
		handler.post(new Runnable() {
			public void run() {
				progressDialog.setProgress(progress);
			}
		});
	}

	private void dismissProgressDialog() {
		Handler handler = AppApplication.getApplication().getCurrentHandler();
		handler.post(new Runnable() {
			public void run() {
				if(progressDialog!=null&&progressDialog.isShowing()){
					// Only a dismiss by the user moves the progress into a notification.
					progressDialog.setOnDismissListener(null);
					progressDialog.dismiss();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void showDownloadNotify(int totalSize,int startIndex) {
		try {
			builder = new Notification.Builder(AppApplication.getApplication());
			builder.setOngoing(true);
			builder.setProgress(totalSize,startIndex,false);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle("Upgrade software, downloading..." + startIndex*100L/totalSize + "%");
			builder.setAutoCancel(false);
			builder.setSmallIcon(R.drawable.ic_launcher);

			if(Build.VERSION.SDK_INT>16) {
				mNotificationManager.notify(Global.NOTIFY_DOWNLOADING, builder.build());
			}else{
				mNotificationManager.notify(Global.NOTIFY_DOWNLOADING, builder.getNotification());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void update(int progress) {
		try {
			builder.setContentTitle("Upgrade software, downloading..." + progress*100L/progressDialog.getMax() + "%");
			builder.setProgress(progressDialog.getMax(), progress, false);
			if(Build.VERSION.SDK_INT>16) {
				mNotificationManager.notify(Global.NOTIFY_DOWNLOADING, builder.build());
			}else{
				mNotificationManager.notify(Global.NOTIFY_DOWNLOADING, builder.getNotification());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void downloadFailed(String info,int startIndex,int totalSize) {
		try {
			builder.setProgress(totalSize, startIndex, false);
			builder.setContentTitle("Upgrade software, downloading..." + info);
			// Auto-cancel with an empty intent means tapping the failure notification just removes
			// it.
			builder.setAutoCancel(true);
			Intent intent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(AppApplication.getApplication(), 0, intent, 0);
			// 点击通知时发送一个空的意图
			builder.setContentIntent(pendingIntent);

			if(Build.VERSION.SDK_INT>16) {
				mNotificationManager.notify(Global.NOTIFY_DOWNLOADING, builder.build());
			}else{
				mNotificationManager.notify(Global.NOTIFY_DOWNLOADING, builder.getNotification());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
