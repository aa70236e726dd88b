/*
 * Small shared helpers: the app's package name, a broadcast of an action with optional extras, and
 * an open-door record serialized as a JSON string.
 */
package com.talvelio.api.lling.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvelio.api.lling.utils.time.TimeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	// 发送广播
	public static void sendAction(Context context, String action, Bundle extras) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * 开门记录
	 * @param mac 门锁MAC
	 * @param result 1成功，0失败
	 * @param openType 开门方式
	 */
	public static String buildRecord(String mac, int result, int openType) {
		// Once a server reply has set TimeManager, the record uses server-corrected time; before
		// that it falls back to the device clock.
		long time = TimeManager.isInitialized() ? TimeManager.getDate().getTime() : System.currentTimeMillis();
		try {
			return new JSONObject().put("mac", mac).put("result", result).put("openType", openType)
					.put("time", time).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
