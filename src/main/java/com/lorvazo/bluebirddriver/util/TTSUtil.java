/*
 * Creates one shared TextToSpeech engine and speaks text through it. initSpeech() must run first.
 * ttsFlag becomes true in the init callback once the engine reports success, even if English turns
 * out to be unavailable. speak() does nothing before then, for null text, or when Global's TTS
 * switch is off. Each speak() call flushes any speech still queued.
 */
package com.lorvazo.bluebirddriver.util;

import android.speech.tts.TextToSpeech;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;

import java.util.Locale;

public class TTSUtil {

	private static TextToSpeech mTextToSpeech;
	private static boolean ttsFlag = false;

	/**
	 * 初始化语音
	 */
	public static void initSpeech() {
		mTextToSpeech = new TextToSpeech(AppApplication.getApplication(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					ttsFlag = true;
					int result = mTextToSpeech.setLanguage(Locale.ENGLISH);
					if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
						System.out.println("TTS init error！");
					} else {
						System.out.println("TTS init OK.");
					}
				} else {
					System.out.println("TTS init error, TTS！");
				}
			}
		});
	}

	/**
	 * 语音说出指定内容
	 */
	public synchronized static void speak(String content){
		if (content != null && ttsFlag && Global.getInstance().getTtsSwitch()) {
			mTextToSpeech.speak(content, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

}
