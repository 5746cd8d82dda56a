/*
 * Tests the plugin framework end to end under Robolectric. An access point class named in one XML
 * file is loaded, and a plugin named in another XML file is plugged into it because its plugTo
 * value matches the access point's identification. An activity that declares that access point
 * then finds the plugin. The second test covers a receiver handing its ContextUtil to execute,
 * ContextUtil's receiver registration and database creation and their release by closeAll, a phone
 * call started from an activity, and LogManager's log list. Static fields on the nested classes
 * carry state from framework callbacks back to the assertions.
 */
package com.lorvazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.lorvazo.android.activity.BaseActivity;
import com.lorvazo.android.database.BaseDatabase;
import com.lorvazo.android.plugin.AccessPoint;
import com.lorvazo.android.plugin.BasePlugin;
import com.lorvazo.android.plugin.Plugin;
import com.lorvazo.android.plugin.PluginManager;
import com.lorvazo.android.receiver.BaseReceiver;
import com.lorvazo.android.util.AndroidUtil;
import com.lorvazo.android.util.ContextUtil;
import com.lorvazo.android.util.LogManager;

/**
 * Access points and plugins, the framework's base activity and receiver, ContextUtil,
 * AndroidUtil.call and the log list.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkPartsTest {

	/**
	 * Access point identified as "meter". It records every plugin the manager plugs into it, so
	 * the test can count plug calls across loads.
	 */
	public static class MeterAccessPoint implements AccessPoint {
		/**
		 * This list is static because the manager makes its own instance from the class name. It
		 * is never cleared, so the asserted counts of 1 and then 2 hold only if nothing else in
		 * this JVM plugged into it first.
		 */
		static final java.util.List<Plugin> plugged = new java.util.ArrayList<Plugin>();

		public Object getIdentification() {
			return "meter";
		}

		public void plug(Plugin plugin) {
			plugged.add(plugin);
		}
	}

	/**
	 * Its plugTo value "meter" equals MeterAccessPoint's identification, which is what routes it
	 * to that access point.
	 */
	public static class FarePlugin extends BasePlugin {
		public Object getIdentification() {
			return "fare";
		}

		public Object getVersion() {
			return "1";
		}

		public Object plugTo() {
			return "meter";
		}

		public void initial(Context ctx) {
		}
	}

	/**
	 * Asks BaseActivity for the plugins of the "meter" access point and exposes the plugins list
	 * it inherits.
	 */
	public static class MeterActivity extends BaseActivity {
		protected List<Object> accessPoint() {
			return List.<Object>of("meter");
		}

		List<Plugin> plugins() {
			return plugins;
		}
	}

	/**
	 * Stores the contextUtil field that BaseReceiver provides, so the test can check it was set
	 * before execute ran.
	 */
	public static class CountingReceiver extends BaseReceiver {
		static ContextUtil seen;

		public void execute(Context context, Intent intent) {
			seen = contextUtil;
		}
	}

	@Test
	public void accessPointsPluginsAndBaseActivity() throws Exception {
		File points = File.createTempFile("points", ".xml");
		// getName gives the binary name with $ for the nested class, which is the form a class
		// loader accepts.
		Files.write(points.toPath(), ("<points><access-point imp_class='" + MeterAccessPoint.class.getName() + "'/></points>").getBytes());
		PluginManager.getInstance().loadAccessPoints(points.getPath());
		File list = File.createTempFile("plugins", ".xml");
		Files.write(list.toPath(), ("<plug-ins><plug-in entry_class='" + FarePlugin.class.getName() + "'/></plug-ins>").getBytes());
		PluginManager.getInstance().loadInPlugins(list.getPath());
		// Loading the plugin list plugged FarePlugin in exactly once.
		assertEquals(1, MeterAccessPoint.plugged.size());
		// the same identification again: plugged, but listed once
		PluginManager.getInstance().loadOutPlugins(list.getPath());
		assertEquals(2, MeterAccessPoint.plugged.size());
		// installedPlugins keys on the access point's identification.
		assertEquals(1, PluginManager.getInstance().installedPlugins("meter").size());

		// setup drives the activity through create, start and resume, and BaseActivity gathers its
		// plugins along the way.
		MeterActivity activity = Robolectric.buildActivity(MeterActivity.class).setup().get();
		assertEquals(1, activity.plugins().size());
		assertEquals("fare", activity.plugins().get(0).getIdentification());
		// The bit test checks only that BaseActivity set the keep-screen-on window flag.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		activity.addComponent("meter", "M-1");
		// A component added on one activity is read back from a newly built one, so the component
		// map outlives a single instance.
		assertEquals("M-1", Robolectric.buildActivity(MeterActivity.class).setup().get().getComponent("meter"));
	}

	@Test
	public void receiverContextUtilCallAndLog() throws Exception {
		// onReceive is called directly with the application context, with no broadcast sent.
		new CountingReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("x"));
		assertNotNull(CountingReceiver.seen);

		Context app = RuntimeEnvironment.getApplication();
		ContextUtil util = new ContextUtil(app);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
			}
		};
		util.registerReceiver(receiver, new IntentFilter("order"));
		// Robolectric's shadow lists the receivers that match the intent, which confirms the
		// registration went through the application context.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("order")).size());
		BaseDatabase dao = util.createDataBase(BaseDatabase.class);
		assertNotNull(dao);
		// A class that is not a database yields null rather than an exception.
		assertNull(util.createDataBase(String.class));
		util.closeAll();
		// No receiver matches "order" any more, so closeAll unregistered it.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("order")).size());

		// from a screen, as it dials without a new task
		AndroidUtil.call(Robolectric.buildActivity(MeterActivity.class).setup().get(), "0811223344", false);
		// The started intent is read from the application's shadow. It carries ACTION_CALL and a
		// tel: URI built from the number.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0811223344", call.getDataString());

		LogManager.addLog("pool common task count is 1");
		// The entry is read through a new LogManagerView, so the list that addLog writes to is not
		// tied to one instance.
		assertTrue(new LogManagerView().logs().contains("pool common task count is 1"));
	}

	/** The log list as the framework keeps it. */
	static class LogManagerView extends LogManager {
		/**
		 * Exposes the protected logList of LogManager.
		 */
		List<String> logs() {
			return logList;
		}
	}
}
