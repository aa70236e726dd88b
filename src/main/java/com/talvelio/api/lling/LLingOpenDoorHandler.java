/*
 * Lazily created singleton that turns an open config into keys through KeyLoader. It tells the
 * listener it is running, then hands the keys to BluetoothOpenOperator.
 */
package com.talvelio.api.lling;

import android.content.Context;

import com.talvelio.api.lling.bluetooth.BluetoothOpenOperator;
import com.talvelio.api.lling.utils.KeyLoader;
import com.ralrelia.sdk.key.LLingKey;

import java.util.List;

/**
 * 按开门配置开门：加载钥匙，再交给蓝牙开门操作器
 */
public class LLingOpenDoorHandler {
	private static LLingOpenDoorHandler instance = null;
	private Context context;
	private KeyLoader keyLoader;

	private LLingOpenDoorHandler(Context context) {
		this.context = context;
		keyLoader = new KeyLoader(context);
	}

	public static synchronized LLingOpenDoorHandler getSingle(Context context) {
		// With no instance yet and a null context, this returns null instead of creating one.
		if (instance == null && context != null) {
			instance = new LLingOpenDoorHandler(context);
		}
		return instance;
	}

	public void doOpenDoor(LLingOpenDoorConfig config, LLingOpenDoorStateListener listener) {
		List<LLingKey> keys;
		// The map form is used whenever it is set. Only a null map falls through to the list form,
		// which is null too if neither constructor gave it.
		if (null != config.getKeyAndLLingId()) {
			keys = keyLoader.load(config.getKeyAndLLingId(), true);
		} else {
			keys = keyLoader.load(config.getOpenKeys(), true);
		}
		// onRunning is called before open starts, so it comes ahead of any callback from the
		// operator.
		listener.onRunning();
		BluetoothOpenOperator.getInstance(context).open(keys, config.getType(), listener);
	}
}
