/*
 * Collects advertisers as MAC to name. Once the timer ends, it stops the default adapter's LE scan
 * and hands OnScanListener a copy of the map. onLeScan starts the timer on the first
 * advertisement, so unless startLeScanTimer is called directly, a scan that sees nothing never
 * reports.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.utils.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用扫描回调：记录扫描到的设备，扫描scanCount个周期（每个1000ms）后停止扫描并回报
 */
public class BLEScanCallBack extends BLEScanCallBackAbstruct {

	private static final int LESCAN_TIMER_DELAY = 1000;

	private OnScanListener onScanListener;

	private int scanCount;

	/**
	 * Keyed by address, so repeated advertisements from one device overwrite its entry. A device
	 * without a name is stored with null.
	 */
	private HashMap<String, String> devices = new HashMap<String, String>();

	private Timer timeOutTimer = null;

	public BLEScanCallBack(OnScanListener listener, int scanCount) {
		this.onScanListener = listener;
		this.scanCount = scanCount;
	}

	@Override
	public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// 首次扫描到设备时开始计时
		if (timeOutTimer == null) {
			startLeScanTimer();
		}
		devices.put(device.getAddress(), device.getName());
		Logger.debug("扫描:" + device.getName());
	}

	@Override
	public synchronized void startLeScanTimer() {
		// Cancelling first means a second start replaces the pending report instead of adding
		// another one.
		stopLeScanTimer();
		timeOutTimer = new Timer("TIMER_LE_SCAN");
		timeOutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not on the scan callback's thread.
				BluetoothAdapter.getDefaultAdapter().stopLeScan(BLEScanCallBack.this);
				HashMap<String, String> result;
				// The copy is taken under the same lock that onLeScan holds, so the listener gets
				// a consistent snapshot even if advertisements keep arriving.
				synchronized (BLEScanCallBack.this) {
					result = new HashMap<String, String>(devices);
				}
				if (onScanListener != null) {
					onScanListener.onScanFinished(result);
				}
			}
		}, (long) scanCount * LESCAN_TIMER_DELAY);
	}

	@Override
	public synchronized void stopLeScanTimer() {
		if (timeOutTimer != null) {
			timeOutTimer.cancel();
			timeOutTimer = null;
		}
	}
}
