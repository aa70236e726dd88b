/*
 * Open configuration holding an operation type and one of two key sources, chosen by the
 * constructor used. The getter for the other source returns null.
 */
package com.talvelio.api.lling;

import java.util.List;
import java.util.Map;

/**
 * 开门配置：操作类型与钥匙。钥匙文本格式见 KeyLoader
 */
public class LLingOpenDoorConfig {

	/**
	 * LLingOpenDoorHandler passes this to BluetoothOpenOperator.open as the operator type.
	 */
	private int type;
	// 新配置：钥匙文本 -> llingId
	private Map<String, String> keyAndLLingId = null;
	// 旧配置：钥匙文本列表
	private List<String> openKeys = null;

	public LLingOpenDoorConfig(int type, Map<String, String> keyAndLLingId) {
		this.type = type;
		this.keyAndLLingId = keyAndLLingId;
	}

	public LLingOpenDoorConfig(int type, List<String> openKeys) {
		this.type = type;
		this.openKeys = openKeys;
	}

	public int getType() {
		return type;
	}

	public Map<String, String> getKeyAndLLingId() {
		return keyAndLLingId;
	}

	public List<String> getOpenKeys() {
		return openKeys;
	}
}
