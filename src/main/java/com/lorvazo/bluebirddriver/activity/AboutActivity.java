/*
 * Shows the app's current version and lets the user send a software-version message over the
 * shared connection. onCreate fills the label from SoftwareVersionManager.VERSION, and upgrade
 * builds and sends the matching message.
 */
package com.lorvazo.bluebirddriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.util.PassThroughMessageUtil;
import com.lorvazo.bluebirddriver.util.SoftwareVersionManager;

public class AboutActivity extends BaseActivity {

	private TextView tvVersion;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		this.tvVersion = (TextView) findViewById(R.id.tv_version_txt);
		this.tvVersion.setText(getString(R.string.current_version)
				+ SoftwareVersionManager.VERSION);
	}

	@Override
	protected void setHandler() {
		// Points the application's current handler at this activity's Handler; the handler
		// overrides nothing itself.
		AppApplication.getApplication().setCurrentHandler(handler);
	}

	public void upgrade(View view) {
		try {
			// The message carries the same VERSION constant shown on screen, plus the fixed
			// argument 1.
			Message pmsg = PassThroughMessageUtil
					.getInstance().buildSoftwareVersion(
							SoftwareVersionManager.VERSION, 1);
			Connections.getInstance().send(pmsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
