package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;

import com.ralrelia.sdk.key.LLingKey;

// 直接开门（doOpenDoor 五参数）的延时写入，与 $2 相同
class AutoBLEOpenOperator$3 extends AutoBLEOpenOperator$2 {

	AutoBLEOpenOperator$3(AutoBLEOpenOperator op, LLingKey key, BluetoothDevice device) {
		super(op, key, device);
	}
}
