package com.lorvazo.bluebirddriver.util;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.R;

/**
 * Every toast is built with the application context. The direct overloads must run on a thread
 * with a Looper; the Handler overloads post to the handler's thread.
 */
public class ToastUtil {
	private static Toast pregressToast = null; // 进度提示框，系统一个

	/**
	 * 简单提示框
	 * @param content       内容
	 * @param isTipVoice    语音提示标志（当前未使用）
	 */
	public static void showSimpleToast(final String content,final boolean isTipVoice) {
		Toast.makeText(AppApplication.getApplication(),  
				content, Toast.LENGTH_LONG).show();
	}

	/**
	 * 简单提示框
	 * @param content       内容
	 */
	public static void showSimpleToast(final String content) {
		showSimpleToast(content,false);
	}

	/**
	 * 简单提示框
	 * @param content       内容
	 * @param handler       Handler句柄
	 * @param isTipVoice    语音提示标志（当前未使用）
	 */
	public static void showSimpleToast(final String content, Handler handler,final boolean isTipVoice) {
		showSimpleToast(content, handler, 0,isTipVoice);
	}

	/**
	 * 简单提示框
	 * @param content       内容
	 * @param handler       Handler句柄
	 */
	public static void showSimpleToast(final String content, Handler handler){
		showSimpleToast(content,handler,0,false);
	}

	/**
	 * 简单提示框
	 * @param content       内容
	 * @param handler       Handler句柄
	 * @param second        延迟显示时间
	 * @param isTipVoice    语音提示标志（当前未使用）
	 */
	public static void showSimpleToast(final String content, Handler handler,int second,
			final boolean isTipVoice) {
		// second is in seconds: 3 gives a 3000 ms delay, and 0 runs on the handler's next turn. A
		// null handler throws NullPointerException.
		handler.postDelayed(new Runnable() {
			public void run() {
				showSimpleToast(content,isTipVoice);
			}
		}, second * 1000);
	}

	/**
	 * 简单提示框
	 * @param content       内容
	 * @param handler       Handler句柄
	 * @param second        延迟显示时间
	 */
	public static void showSimpleToast(final String content, Handler handler, int second) {
		showSimpleToast(content,handler, second,false);
	}
	
	/**
	 * 高级自定义提示框
	 * @param content       内容
	 * @param activty       Activity
	 */	
	public static void showAdvanceToast(final String content,final Activity activty) {
		showAdvanceToast(content, activty, false);
	}

	/**
	 * 高级自定义提示框
	 * @param content       内容
	 * @param activty       Activity
	 * @param isTipVoice    语音提示标志（当前未使用）
	 */
	public static void showAdvanceToast(final String content,final Activity activty,final boolean isTipVoice) {
		Toast toast = Toast.makeText(AppApplication.getApplication(),  
				content, Toast.LENGTH_LONG);
		// If the activity has no view with R.id.toast, findViewById returns null and inflate
		// returns the new layout's own root.
		LayoutInflater inflater = activty.getLayoutInflater();
		View layout = inflater.inflate(R.layout.advance_toast, (ViewGroup)  
		activty.findViewById(R.id.toast)); 

		TextView text = (TextView) layout.findViewById(R.id.toast_content);  
		text.setText(content);  
		
		// Centred on screen instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);  
		toast.setDuration(Toast.LENGTH_LONG);  
		toast.setView(layout);  
		toast.show();
	}

	/**
	 * 自带圆圈的提示框，可被调用dissmiss()取消
	 * @param activity      Activity
	 */
	public static void showToastWithPregress(Activity activity) {
		// Only the latest toast is kept. A second call replaces the reference, so dissmiss() can
		// no longer cancel the earlier one. LENGTH_SHORT may hide it before dissmiss() runs.
		pregressToast = Toast.makeText(AppApplication.getApplication(),
				null, Toast.LENGTH_SHORT);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_progress,(ViewGroup) activity.findViewById(R.id.toast));
		pregressToast.setGravity(Gravity.CENTER, 0, 0);
		pregressToast.setView(layout);
		pregressToast.show();
	}
	
	/**
	 * 消失Toast
	 */
	public static void dissmiss() {
		// Does nothing if no progress toast was shown. The reference is kept after cancel, so
		// repeated calls cancel the same toast again.
		if (pregressToast != null) {
			pregressToast.cancel();
		}
	}

}
