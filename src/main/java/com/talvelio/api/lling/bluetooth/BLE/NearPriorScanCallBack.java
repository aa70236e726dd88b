/*
 * Reports at most once. The first onLeScan whose device matches any key wins the done flag,
 * cancels the timeout, records the device on the key, caches the key under its id and calls
 * onFound. The timeout runs on the main looper; if it fires first, it wins the flag and reports
 * code 8 with a null key. The timeout exists only once startLeScanTimer has been called.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.ralrelia.sdk.key.LLingKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 优先扫描：scanTime 内第一把匹配的钥匙即回报（按名或按MAC），之后不再回报；超时未找到回报失败 8。
 */
public class NearPriorScanCallBack extends BLEScanCallBackAbstruct {

	public interface OnNearPriorOnFoundListener {
		void onFound(LLingKey key);

		void onFailed(int code, LLingKey key, String msg);
	}

	private final List<LLingKey> keys;
	private final OnNearPriorOnFoundListener listener;
	private final int scanTime;
	private final int matchType;
	// 找到或超时后置位，只回报一次
	private final AtomicBoolean done = new AtomicBoolean(false);
	// 计时在主线程的 Handler 上，不另起线程
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeOutTask = new Runnable() {
		@Override
		public void run() {
			if (done.compareAndSet(false, true)) {
				listener.onFailed(8, null, "没有搜索到设备");
			}
		}
	};

	public NearPriorScanCallBack(List<LLingKey> keys, OnNearPriorOnFoundListener listener, int scanTime,
			int matchType) {
		this.keys = keys;
		this.listener = listener;
		this.scanTime = scanTime;
		this.matchType = matchType;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		for (LLingKey key : keys) {
			// TYPE_NAME compares names exactly and with case, so a device with no advertised name
			// never matches. Any other matchType compares MACs ignoring case.
			boolean match = matchType == BLEAdmin.TYPE_NAME ? key.getName().equals(device.getName())
					: key.getMac().equalsIgnoreCase(device.getAddress());
			if (match) {
				if (done.compareAndSet(false, true)) {
					stopLeScanTimer();
					key.setDevice(device);
					// The key is cached under its id before onFound is called.
					BLEAdmin.cacheMap.put(key.getId(), key);
					listener.onFound(key);
				}
				// A match ends the loop even after done is already set, so later keys are never
				// checked for that device.
				return;
			}
		}
	}

	@Override
	public void startLeScanTimer() {
		// scanTime is the postDelayed delay in milliseconds. Starting twice posts the task twice,
		// but the done flag still lets only one report through.
		handler.postDelayed(timeOutTask, scanTime);
	}

	@Override
	public void stopLeScanTimer() {
		handler.removeCallbacks(timeOutTask);
	}
}
