/*
 * Defines string constants used as action names; as interface fields they are implicitly public,
 * static and final, so any class can use them as LorvazoAndroidActions.ACTION_... without
 * implementing the interface.
 */
package com.lorvazo.android.action;

public interface LorvazoAndroidActions {

	 /**
	  * These four values use the com.android.systemui namespace, unlike the short dotted names
	  * that follow.
	  */
	 String ACTION_SHOW_NAVIGATION_BAR   = "com.android.systemui.ACTION_SHOW_NAVIGATION_BAR";
	 String ACTION_NOT_SHOW_NAVIGATION_BAR   = "com.android.systemui.ACTION_NOT_SHOW_NAVIGATION_BAR";
	 String ACTION_SHOW_STATUS_BAR   = "com.android.systemui.ACTION_SHOW_STATUS_BAR";
	 String ACTION_HIDE_STATUS_BAR   = "com.android.systemui.ACTION_HIDE_STATUS_BAR";
	String ACTION_ANDROID_KEY_EVENT="action.android.key.event";
	String ACTION_FM_RADIO_PLAY="action.fm.radio.play";
	String ACTION_FM_RADIO_PAUSE="action.fm.radio.pause";
	String ACTION_FM_RADIO_CONTINUE="action.fm.radio.continue";
	String ACTION_FM_RADIO_CHANGE="action.fm.radio.change";
	String ACTION_FM_RADIO_AUTO_SCAN_RESULT="action.fm.radio.auto.scan.result";
	String ACTION_FM_RADIO_AUTO_SCAN="action.fm.radio.auto.scan";
	String ACTION_FM_RADIO_CANCEL_SCAN="action.fm.radio.cancel.scan";
	String ACTION_FM_RADIO_RENAME="action.fm.radio.rename";
	String ACTION_FM_RADIO_DELETE_CHANNEL="action.fm.radio.delete.channel";
	String ACTION_FM_RADIO_DELETE_ALL_CHANNEL="action.fm.radio.delete.all.channel";
	String ACTION_FM_RADIO_CLOSE="action.fm.radio.close";
	/**
	 * This value uses the com.lorvazo.android prefix instead.
	 */
	String ACTION_PHONESTATE="com.lorvazo.android.ACTION_CONNECTION_STATUS";
	
	String ACTION_MUSIC_LISTENER="action.music.listener";
}
