/*
 * LE scan callback that also exposes start and stop for its own timeout. BLEScanCallBack
 * implements them with a Timer and NearPriorScanCallBack with a main-thread Handler.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothAdapter;

/**
 * 带扫描定时器的BLE扫描回调
 */
public abstract class BLEScanCallBackAbstruct implements BluetoothAdapter.LeScanCallback {

	public abstract void startLeScanTimer();

	public abstract void stopLeScanTimer();
}
