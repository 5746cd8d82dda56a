/*
 * Menu screen whose rows refresh the job list, open the history, settings and about screens, and
 * switch spoken announcements. The TTS switch takes its starting state from Global and writes each
 * change back, while tapping its row toggles the switch. The refresh row sends a query-orders
 * message over the shared connection and then closes the menu.
 */
package com.lorvazo.bluebirddriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.util.PassThroughMessageUtil;
import com.lorvazo.bluebirddriver.view.SwitchButton;

public class MenuActivity extends BaseActivity{

	private LinearLayout mLlRefreshJob;
	private LinearLayout mLlHistory;
	private LinearLayout mLlTTs;
	private SwitchButton sbTTS;
	private LinearLayout mLlSetting;
	private LinearLayout mLlAbout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		mLlRefreshJob=(LinearLayout)findViewById(R.id.menu_refresh_job);
		mLlHistory=(LinearLayout)findViewById(R.id.menu_history);
		mLlSetting=(LinearLayout)findViewById(R.id.menu_setting);
		mLlAbout=(LinearLayout)findViewById(R.id.menu_about);
		// The TTS row switches the spoken order announcements.
		mLlTTs=(LinearLayout)findViewById(R.id.menu_tts);
		sbTTS=(SwitchButton)findViewById(R.id.sb_tts);
		// Set before the listener is attached, so showing the stored state does not write it back
		// to Global.
		sbTTS.setChecked(Global.getInstance().getTtsSwitch());
		sbTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				Global.getInstance().setTtsSwitch(isChecked);
			}
		});
		mLlTTs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the switch rather than Global, keeping the row and the switch in step.
				sbTTS.toggle();
			}
		});
		mLlRefreshJob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Any exception while building or sending is only printed; the menu closes
					// below either way.
					Message msg=PassThroughMessageUtil.getInstance().buildQueryOrders();
					Connections.getInstance().send(msg);
					System.out.println("是否发出");
				} catch (Exception e) {
					e.printStackTrace();
				}
				MenuActivity.this.finish();
			}
		});
		mLlHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(HistoryActivity.class);
			}
		});
		mLlSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(SettingActivity.class);
			}
		});
		
		mLlAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(AboutActivity.class);
			}
		});
	}

	@Override
	protected void setHandler() {
		// Hands this screen's handler to the application as its current handler.
		AppApplication.getApplication().setCurrentHandler(handler);
	}
	private Handler handler=new Handler();
}
