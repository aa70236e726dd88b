/*
 * Turns a server result into a KeyCallback call. When ok is true it calls onSuccess with the
 * stored MAC; otherwise it calls onFailed with the MAC and the message.
 */
package com.talvelio.api.lling.key;

import com.ralrelia.sdk.key.MofKey;

/**
 * 服务器对MOF钥匙下发的应答，转告应用的 KeyCallback
 */
public class MofSendCallback {
	private KeyCallback callback;
	private String mac;

	public MofSendCallback(MofKeyManager manager, KeyCallback callback, String mac, MofKey key) {
		this.callback = callback;
		this.mac = mac;
	}

	public void onResult(boolean ok, String msg) {
		if (ok) {
			callback.onSuccess(mac);
		} else {
			callback.onFailed(mac, msg);
		}
	}
}
