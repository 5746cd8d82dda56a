/*
 * Handles a version event. When the command value is 1 and a download URL is present, it compares
 * the offered version with SoftwareVersionManager.VERSION. On the current screen's handler it then
 * either shows an up-to-date toast or asks in a dialog whether to upgrade. Confirming starts a
 * thread that passes the version and URL to HttpDownloadUtil. compareVersions does the numeric,
 * part-by-part comparison that picks the branch.
 */
package com.lorvazo.bluebirddriver.handler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.util.HttpDownloadUtil;
import com.lorvazo.bluebirddriver.util.SoftwareVersionManager;

public class SoftwareVersionHandler extends BlueBirdEventHandler {

	@Override
	public EventHandler create0(Event event) {
		return new SoftwareVersionHandler();
	}

	@Override
	public String name() {
		return "SoftwareVersionHandler";
	}

	@Override
	public ExecuteResult execute() {

		// Only command 1 leads to an upgrade check; any other value is just logged, and the log
		// omits the URL when the command is 0.
		String version = (String) event.getValue("version");
		int command = (Integer)event.getValue("versionCommand");
		String downloadUrl = null;
		if (command == 1) {
			downloadUrl = (String)event.getValue("downloadUrl");
			if (downloadUrl != null) {
				upgrade(version, downloadUrl);
			}
		}
		
		System.out.println(name() + ": version=" + version + ", command=" + command + (command == 0 ? "" : (", url=" + downloadUrl)));
		return null;
	}
	
	private void upgrade(final String version, final String downloadUrl) {
		try {
			// An offered version older than the installed one falls through with no message at
			// all.
			if (compareVersions(version, SoftwareVersionManager.VERSION) >= 0) {
				final Handler handler = AppApplication.getApplication().getCurrentHandler();
				if (version.equals(SoftwareVersionManager.VERSION)) {
					// Both branches post their UI work so the toast or dialog is built on the
					// current handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AppApplication.getApplication(),
									"The current version is the latest version.",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
					        AlertDialog.Builder builder = new AlertDialog.Builder(AppApplication.getApplication().getCurrentActivity());
					        builder.setTitle("Upgrade");
					        builder.setMessage("The latest version is " + version + ", are you sure to upgrade?");
					        builder.setPositiveButton(AppApplication.getApplication().getString(R.string.upgrade), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            	// The download runs on its own thread so the click callback
					            	// returns at once.
					            	new Thread() {
										public void run() {
											HttpDownloadUtil.getInstance().download(version, downloadUrl);
										}
									}.start();
					            }
					        });
					        builder.setNegativeButton(AppApplication.getApplication().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            }
					        });
					        builder.create().show();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares dotted versions part by part as numbers, so "1.0.10" is newer than "1.0.9".
	 */
	static int compareVersions(String a, String b) {
		// Each part has its non-digits removed and a "0" prefixed before parsing, so "2b" reads as
		// 2 and a part with no digits reads as 0. A missing part also counts as 0. Example:
		// "1.0.10" against "1.0.9" first differs at index 2, where 10 > 9, so the result is 1.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
			int n = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
			if (m != n) {
				// Returns only -1, 0 or 1, never the size of the difference.
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}
}
