/*
 * Each getInstance opens the named private preferences file anew; save overwrites its one string
 * under the fixed key, and get returns null until something has been saved there.
 */
package com.talvelio.api.lling.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以文件名为键保存一个值的 SharedPreferences 工具
 */
public class SpUtils {
	private static final String VALUE = "value";
	private SharedPreferences preferences;

	private SpUtils(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SpUtils getInstance(Context context, String name) {
		return new SpUtils(context, name);
	}

	public void save(String value) {
		preferences.edit().putString(VALUE, value).commit();
	}

	public String get() {
		return preferences.getString(VALUE, null);
	}
}
