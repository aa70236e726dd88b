/*
 * Forwarding listener that reads manager.scanListener at each callback. Replacing that field takes
 * effect from the next event, and events that arrive while it is null are dropped.
 */
package com.talvelio.api.lling;

/**
 * 管理器交给扫描器的监听器，把回执转给 startScan 传入的监听器
 */
public class DefaultScanStateListener implements ScanDeviceStateListener {
	private DoorOpenManager manager;

	public DefaultScanStateListener(DoorOpenManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFoundDevice(String id, String sn, int rssi, int type) {
		if (manager.scanListener != null) {
			manager.scanListener.onFoundDevice(id, sn, rssi, type);
		}
	}

	@Override
	public void onScanComplete(int type) {
		if (manager.scanListener != null) {
			manager.scanListener.onScanComplete(type);
		}
	}

	@Override
	public void onScanFaild(int code, int type, String id, String sn, String msg) {
		if (manager.scanListener != null) {
			manager.scanListener.onScanFaild(code, type, id, sn, msg);
		}
	}
}
