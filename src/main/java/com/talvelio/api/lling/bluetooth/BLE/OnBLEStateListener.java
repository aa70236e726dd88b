/*
 * Adapter that gives empty bodies to all six OnStateChangeListener callbacks, so a subclass
 * overrides only those it needs. Any callback it leaves alone, including write and read failures,
 * is ignored. The class is declared abstract, so it must be subclassed, and an anonymous class is
 * enough.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * 蓝牙连接状态监听器：使用者只覆写自己关心的回调
 */
public abstract class OnBLEStateListener implements LLingBLEGattCallback.OnStateChangeListener {

	@Override
	public void onStateChange(BluetoothDevice device, int state) {
	}

	@Override
	public void onReceiveData(BluetoothDevice device, byte[] data, UUID uuid) {
	}

	@Override
	public void onWriteSuccess(BluetoothDevice device, byte[] data, UUID uuid) {
	}

	@Override
	public void onWriteFaild(BluetoothDevice device, UUID uuid, int reason, int step) {
	}

	@Override
	public void onReadSuccess(BluetoothDevice device, byte[] data, UUID uuid) {
	}

	@Override
	public void onReadFaild(BluetoothDevice device, UUID uuid, int reason, int step) {
	}
}
