package com.talvelio.api.lling.bluetooth.BLE;

import com.ralrelia.sdk.key.LLingKey;

// 扫描监听：找到后回报并连接开门；扫描回调来自其他线程，转到操作器的 handler
class AutoBLEOpenOperator$1 implements NearPriorScanCallBack.OnNearPriorOnFoundListener {
	private final AutoBLEOpenOperator op;

	AutoBLEOpenOperator$1(AutoBLEOpenOperator op) {
		this.op = op;
	}

	@Override
	public void onFound(final LLingKey key) {
		op.handler.post(() -> {
			op.onFound(key);
			op.doOpenDoor(key, key.getDevice(), 0);
		});
	}

	@Override
	public void onFailed(final int code, final LLingKey key, final String msg) {
		op.handler.post(() -> op.onFaild(code, key, msg));
	}
}
