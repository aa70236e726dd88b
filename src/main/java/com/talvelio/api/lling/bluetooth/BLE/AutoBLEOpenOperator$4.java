package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;

import com.ralrelia.sdk.key.LLingKey;

// 连接监听：读到门锁应答即成功；连接失败时在次数内重连，否则失败（3）。超时来自计时器线程，转到 handler
class AutoBLEOpenOperator$4 extends OnBLEStateListener {
	private final AutoBLEOpenOperator op;
	private final LLingKey key;

	AutoBLEOpenOperator$4(AutoBLEOpenOperator op, LLingKey key) {
		this.op = op;
		this.key = key;
	}

	@Override
	public void onStateChange(final BluetoothDevice device, int state) {
		switch (state) {
		case BLEAdmin.STATE_READ_SUCCESS:
			op.handler.post(() -> op.onSuccess(key));
			break;
		case BLEAdmin.STATE_CONN_FAILD:
			op.handler.post(() -> {
				if (!op.doOpenDoor(key, device, 500)) {
					op.onFaild(BLEAdmin.STATE_CONN_FAILD, key, "连接门锁失败");
				}
			});
			break;
		}
	}
}
