/*
 * Hands out message serial numbers that persist across restarts. One lazily created instance keeps
 * the last number in private shared preferences, and each call reads the number, advances it and
 * writes it back under the instance lock.
 */
package com.lorvazo.bluebirddriver.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lorvazo.bluebirddriver.AppApplication;

public class FlowIdUtil {
	static FlowIdUtil instance = null;
	private static final int MAX=65536;
	private int flowId=0;
	private FlowIdUtil(){
		flowIdInfo = AppApplication.getApplication()
				.getSharedPreferences("flowid_info",
						Context.MODE_PRIVATE);
	}
	public static synchronized FlowIdUtil getInstance(){
		if(instance==null){
			instance=new FlowIdUtil();
		}
		return instance;
	}
	
	/**
	 * Field initializers run before the constructor body, so this null default never overwrites
	 * the preferences the constructor assigns.
	 */
	private SharedPreferences flowIdInfo = null;
	/**
	 * 获取消息流水号
	 */
	public synchronized int nextFlowId() {
		flowId = flowIdInfo.getInt("flowId", 0);
		flowId++;
		// Numbers wrap inside 0..65535. An empty store yields 1 first, and a stored 65535 becomes
		// 0.
		if (flowId >= MAX) {
			flowId = 0;
		}
		Editor editer = flowIdInfo.edit();
		editer.putInt("flowId", flowId);
		editer.commit();
		return flowId;

	}
}
