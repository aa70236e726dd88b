/*
 * Receives BLEScanCallBack's copied map of scanned devices, MAC to name, once its timer ends.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import java.util.HashMap;

/**
 * 扫描结束时回报扫描到的设备（MAC -> 设备名）
 */
public interface OnScanListener {

	void onScanFinished(HashMap devices);
}
