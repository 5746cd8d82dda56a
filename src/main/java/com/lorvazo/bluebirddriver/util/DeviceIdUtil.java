package com.lorvazo.bluebirddriver.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The device's Android id; without one, an id made once and kept in the preferences.
 */
public class DeviceIdUtil {

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences prefs = context.getSharedPreferences("BlueBirdDriver", Context.MODE_PRIVATE);
			id = prefs.getString("generatedDeviceId", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString("generatedDeviceId", id).commit();
			}
		}
		return id;
	}
}
