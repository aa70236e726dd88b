package com.talvelio.api.lling.bluetooth.BLE;

// 取消：停止扫描，释放连接，清除 handler 上待执行的任务
class AutoBLEOpenOperator$6 implements Runnable {
	private final AutoBLEOpenOperator op;

	AutoBLEOpenOperator$6(AutoBLEOpenOperator op) {
		this.op = op;
	}

	@Override
	public void run() {
		op.admin.stopLEScan();
		op.admin.release();
		op.handler.removeCallbacksAndMessages(null);
	}
}
