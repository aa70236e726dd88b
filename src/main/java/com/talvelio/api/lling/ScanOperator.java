/*
 * Scanner contract: scanDevice takes keys, an open type, a listener and a scan time and returns a
 * string map; cancel stops it.
 */
package com.talvelio.api.lling;

import com.ralrelia.sdk.key.LLingKey;

import java.util.List;
import java.util.Map;

/**
 * 扫描器
 */
public interface ScanOperator {

	Map<String, String> scanDevice(List<LLingKey> deviceList, int openType, ScanDeviceStateListener btStateListener,
			int scanTime);

	void cancel();
}
