/*
 * Wraps a Context so that databases created, receivers registered and services bound through it
 * are recorded and can be released together by closeAll. Each register or bind call records its
 * argument before delegating to the context. The single remove calls drop the entry, and the bulk
 * methods pop entries from the tail while releasing them, leaving the lists empty.
 */
package com.lorvazo.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.lorvazo.android.database.BaseDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 对Context 的重新包装类
 * 
 * 对进行包装后的类 通过本类进行调用的类，可以在 closeAll 进行统一的关闭
 */
public class ContextUtil {
	private List<BaseDatabase> daos = new ArrayList<BaseDatabase>();
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private List<ServiceConnection> services = new ArrayList<ServiceConnection>();
	private Context context;

	public ContextUtil(Context context) {
		this.context = context;
	}

	// 关闭所有连接
	public void closeAllDAO() {
		// Removing from the tail releases in reverse creation order and avoids index shifting as
		// the list shrinks.
		for (int i = daos.size() - 1; i >= 0; i--) {
			daos.remove(i).close();
		}
	}

	// 断开所有连接
	public void unbindAllService() {
		for (int i = services.size() - 1; i >= 0; i--) {
			context.unbindService(services.remove(i));
		}
	}

	// 移除所有监听
	public void unRegisterAllReceivers() {
		for (int i = receivers.size() - 1; i >= 0; i--) {
			context.unregisterReceiver(receivers.remove(i));
		}
	}

	// 创建数据库连接
	public BaseDatabase createDataBase(Class<?> cls) {
		BaseDatabase dao = null;
		try {
			// The class needs a public constructor taking a Context; any reflection or cast
			// failure is printed, null is returned and nothing is tracked.
			dao = (BaseDatabase) cls.getConstructor(Context.class).newInstance(context);
			daos.add(dao);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}

	// 注册监听
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The contains check keeps a receiver listed once even if it is registered twice, so the
		// bulk unregister calls unregisterReceiver for it only once.
		if (!receivers.contains(receiver)) {
			receivers.add(receiver);
		}
		return context.registerReceiver(receiver, filter);
	}

	// 移除监听
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Only receivers this wrapper recorded are unregistered; an unknown receiver is ignored.
		boolean flag = receivers.remove(receiver);
		if (flag) {
			context.unregisterReceiver(receiver);
		}
	}

	// 连接Service
	public boolean bindService(Intent intent, ServiceConnection conn, int flag) {
		// The connection is recorded even if bindService returns false, and a connection bound
		// twice appears twice in the list.
		services.add(conn);
		return context.bindService(intent, conn, flag);
	}

	// 断开Service
	public void unbindService(ServiceConnection conn) {
		// Unlike unregisterReceiver, this unbinds even if the connection was never recorded.
		services.remove(conn);
		context.unbindService(conn);
	}


	// 关闭所有操作
	public void closeAll() {
		closeAllDAO();
		unbindAllService();
		unRegisterAllReceivers();
	}

}
