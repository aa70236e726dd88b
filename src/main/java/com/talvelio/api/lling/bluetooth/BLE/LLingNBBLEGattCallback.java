package com.talvelio.api.lling.bluetooth.BLE;

import android.content.Context;

/**
 * 写入开门指令并附上钥匙SN。包装器在构造本回调之后才保存SN，故在写入时读取。
 */
public class LLingNBBLEGattCallback extends LLingBLEGattCallback {
	private final Context context;

	public LLingNBBLEGattCallback(byte[] cmd, OnStateChangeListener listener, Context context) {
		super(cmd, listener);
		this.context = context;
	}

	@Override
	protected byte[] getWriteData() {
		return withSn(cmd, context);
	}
}
