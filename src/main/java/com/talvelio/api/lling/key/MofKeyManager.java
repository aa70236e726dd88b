/*
 * Looks up a stored key by lock mac and, when it is a MOF key, sends its lock mac and LLingId
 * through RemoteSender, handing the result to a MofSendCallback.
 */
package com.talvelio.api.lling.key;

import android.content.Context;

import com.talvelio.api.lling.exception.LLingException;
import com.talvelio.api.service.RemoteSender;
import com.ralrelia.core.manager.KeyManager;
import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.sdk.key.MofKey;

public class MofKeyManager {
	private static MofKeyManager instance = null;
	private Context context;

	private MofKeyManager(Context context) {
		this.context = context;
	}

	/**
	 * The context given on the first call is kept for every later call.
	 */
	public static MofKeyManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MofKeyManager.class) {
				if (instance == null) {
					instance = new MofKeyManager(context);
				}
			}
		}
		return instance;
	}

	public void sendKey(String mac, final KeyCallback callback) {
		LLingKey lingKey = KeyManager.getInstance().getKey(mac);
		// Key type must be 4; any other type throws LLingException before anything is sent.
		if (lingKey.getKeyType() != 4) {
			throw new LLingException("不是MOF设备密钥!");
		}
		MofKey key = (MofKey) lingKey;
		RemoteSender.getInstance(context).send(key.getLockMac(), String.valueOf(key.getLLingId()),
				new MofSendCallback(this, callback, mac, key));

	}

}
