/*
 * Base for Bluetooth scanners that holds a Context for subclasses. start takes keys, a listener
 * and a scan time and returns a string map; cancel stops the scan.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.content.Context;

import com.talvelio.api.lling.ScanDeviceStateListener;
import com.ralrelia.sdk.key.LLingKey;

import java.util.List;
import java.util.Map;

/**
 * 蓝牙扫描器
 */
public abstract class IBTScanOperator {
	protected Context context;

	public IBTScanOperator(Context context) {
		this.context = context;
	}

	public abstract Map<String, String> start(List<LLingKey> deviceList, ScanDeviceStateListener btStateListener,
			int scanTime);

	public abstract void cancel();
}
