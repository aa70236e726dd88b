/*
 * Callbacks for a scan: each device found with its RSSI, completion, and failure with a code and
 * message.
 */
package com.talvelio.api.lling;

/**
 * 扫描状态监听器
 */
public interface ScanDeviceStateListener {

	void onFoundDevice(String id, String sn, int rssi, int type);

	void onScanComplete(int type);

	void onScanFaild(int code, int type, String id, String sn, String msg);
}
