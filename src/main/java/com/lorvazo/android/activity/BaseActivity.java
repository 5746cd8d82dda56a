/*
 * Base activity that keeps the screen on and, on each resume, rebuilds its plugin list from the
 * access points a subclass returns, then runs the install step. The components map is static, so
 * entries added through addComponent are shared by every instance and stay after any one activity
 * is destroyed.
 */
package com.lorvazo.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.lorvazo.android.plugin.Plugin;
import com.lorvazo.android.plugin.PluginManager;
import com.lorvazo.android.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {
	protected ContextUtil contextUtil;
	protected List<Plugin> plugins = new ArrayList<Plugin>();
	protected static Map<String,Object>components=new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		contextUtil = new ContextUtil(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plugins are reloaded before install, so installPlugins sees the list built for this
		// resume.
		loadPlugins();
		installPlugins();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		contextUtil = null;
	}

	/**
	 * Returning null, as here, leaves the plugin list empty.
	 */
	protected List<Object> accessPoint() {
		return null;
	}

	private void loadPlugins() {
		plugins.clear();
		List<Object> accessPoint = accessPoint();
		if (accessPoint != null) {
			for (int i = 0; i < accessPoint.size(); i++) {
				List<Plugin> plugs = PluginManager.getInstance()
						.installedPlugins(accessPoint.get(i));
				if (plugs != null) {
					plugins.addAll(plugs);
				}
			}
		}
	}

	/**
	 * Uninstalls first so a repeated resume does not install on top of the previous round; both
	 * hooks do nothing unless overridden.
	 */
	protected void installPlugins() {
		uninstallPlugins();
	}

	protected void uninstallPlugins() {
	}
	public void addComponent(String commentName,Object comment){
		components.put(commentName, comment);
	}
	public Object getComponent(String name){
		return components.get(name);
	}
}
