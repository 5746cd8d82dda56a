package com.lorvazo.bluebirddriver.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;

/**
 * Every screen: on create and on resume it becomes the current activity and registers its
 * handler as the current one, so background events reach the screen in front.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Registers this screen's handler with AppApplication.setCurrentHandler.
	 */
	protected abstract void setHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getApplication().setCurrentActivity(this);
		setHandler();
		Global.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.getApplication().setCurrentActivity(this);
		setHandler();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public static boolean isServiceRunning(Context context, String className) {
		return MainActivityGoogle.isServiceRunning(context, className);
	}
}
