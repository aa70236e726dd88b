package com.talvelio.api.lling.bluetooth.BLE;

import com.talvelio.api.lling.OpenStateListener;
import com.ralrelia.sdk.key.LLingKey;

import java.util.List;

// 开始：打开蓝牙后按名扫描 10 秒；蓝牙打开失败 9，打开请求被拒 8。监听器与次数已由 start 设好
class AutoBLEOpenOperator$5 implements Runnable {
	private final AutoBLEOpenOperator op;
	private final List<LLingKey> keys;

	AutoBLEOpenOperator$5(AutoBLEOpenOperator op, List<LLingKey> keys, OpenStateListener listener, int reOpenCount) {
		this.op = op;
		this.keys = keys;
	}

	@Override
	public void run() {
		boolean requested = op.tryOpenBT(new BLEAdmin.OnBTOpenStateListener() {
			@Override
			public void onOpenSuccess() {
				op.admin.startLEScan(keys, 10000, op.nearPriorOnFoundListener, BLEAdmin.TYPE_NAME);
			}

			@Override
			public void onOpenFaild(String errorMsg) {
				op.onFaild(9, null, "蓝牙打开失败");
			}
		});
		if (!requested) {
			op.onFaild(8, null, "蓝牙打开失败");
		}
	}
}
