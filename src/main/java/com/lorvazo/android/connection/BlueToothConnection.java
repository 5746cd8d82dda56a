/*
 * Bluetooth base connection: it reads the service UUID and a name from the parameters and switches
 * the adapter on, leaving read, send and socket handling to subclasses.
 */
package com.lorvazo.android.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

public abstract class BlueToothConnection<E> extends BaseConnection<E> {
	protected UUID uuid;
	protected String name;
	protected BluetoothAdapter blueToothAdapter;
	protected BluetoothSocket socket;
	protected InputStream inputStream;
	protected OutputStream outputStream;

	/**
	 * Needs "UUID" and "name" keys; a missing key makes toString throw NullPointerException, and a
	 * malformed UUID makes fromString throw IllegalArgumentException. Returns true otherwise.
	 */
	@Override
	protected boolean initParas(Map<Object, Object> paras) {
		blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		uuid = UUID.fromString(paras.get("UUID").toString());
		name = paras.get("name").toString();
		openBluetooth();
		return true;
	}

	private void openBluetooth() {
		blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (blueToothAdapter != null) {
			if (!blueToothAdapter.isEnabled()) {
				boolean res = blueToothAdapter.enable();
				System.out.println("打开蓝牙打开结果=" + res);
			} else {
				System.out.println("蓝牙之前已经打开");
			}
		} else {
			System.out
					.println("Your equipment does not support bluetooth, please change device");
		}
	}

}
