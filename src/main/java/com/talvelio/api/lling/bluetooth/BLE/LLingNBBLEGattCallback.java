/*
 * Adds no overrides, so its writes are identical to LLingMBLEGattCallback's: the command plus the
 * stored SN.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.content.Context;

/**
 * NB钥匙与MOF钥匙写法相同：写入开门指令并附上钥匙SN。
 */
public class LLingNBBLEGattCallback extends LLingMBLEGattCallback {

	public LLingNBBLEGattCallback(byte[] cmd, OnStateChangeListener listener, Context context) {
		super(cmd, listener, context);
	}
}
