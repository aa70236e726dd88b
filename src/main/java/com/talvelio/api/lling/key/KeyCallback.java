/*
 * Outcome of sending a MOF key, reported by lock MAC. MofSendCallback calls exactly one of these
 * methods per result.
 */
package com.talvelio.api.lling.key;

/**
 * MOF钥匙下发结果，回调在后台线程
 */
public interface KeyCallback {
	void onSuccess(String mac);

	void onFailed(String mac, String msg);
}
