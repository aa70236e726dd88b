package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;

import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.sdk.key.MofKey;
import com.ralrelia.sdk.key.NbKey;

// 延时写入开门指令：MOF钥匙(4)、NB钥匙(7)附SN写入，其余直接写入
class AutoBLEOpenOperator$2 implements Runnable {
	private final AutoBLEOpenOperator op;
	private final LLingKey key;
	private final BluetoothDevice device;

	AutoBLEOpenOperator$2(AutoBLEOpenOperator op, LLingKey key, BluetoothDevice device) {
		this.op = op;
		this.key = key;
		this.device = device;
	}

	@Override
	public void run() {
		OnBLEStateListener listener = op.getBLEStateListener(key);
		switch (key.getType()) {
		case 4:
			op.admin.writeMData(device, LLingCmdUtils.SEND_OPEN_DOOR, (MofKey) key, listener);
			break;
		case 7:
			op.admin.writeNBData(device, LLingCmdUtils.SEND_OPEN_DOOR, (NbKey) key, listener);
			break;
		default:
			op.admin.writeData(device, LLingCmdUtils.SEND_OPEN_DOOR, listener);
			break;
		}
	}
}
