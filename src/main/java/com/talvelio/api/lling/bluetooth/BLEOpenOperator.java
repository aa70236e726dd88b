/*
 * Base for Bluetooth open operators that holds a Context. start takes keys, a listener and a
 * count; cancel stops the attempt.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.Context;

import com.talvelio.api.lling.OpenStateListener;
import com.ralrelia.sdk.key.LLingKey;

import java.util.List;

/**
 * 蓝牙开门操作器
 */
public abstract class BLEOpenOperator {
	protected Context context;

	public BLEOpenOperator(Context context) {
		this.context = context;
	}

	public abstract void start(List<LLingKey> keys, OpenStateListener listener, int count);

	public abstract void cancel();
}
