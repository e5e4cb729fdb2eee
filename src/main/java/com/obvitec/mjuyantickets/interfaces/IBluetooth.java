package com.obvitec.mjuyantickets.interfaces;

import android.bluetooth.BluetoothDevice;

/** 蓝牙广播的回调 (BluetoothReceiver) */
public interface IBluetooth {
	/** 蓝牙开关状态 */
	void getBluetoothState(String state);

	/** 配对状态, code: 0 没有连接, 1 正在连接, 2 已建立连接 (带设备) */
	void getBluetoothConnectState(String state, int code, BluetoothDevice bluetoothDevice);

	/** 搜索到的设备 */
	void getBluetoothDevice(String devices);
}
