/*
 * Lazily created, process-wide wrapper over the private SharedPreferences file lling_config. Only
 * the first caller's context is used; later callers' contexts are ignored.
 */
package com.talvelio.api.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK配置，保存在 SharedPreferences
 */
public class SharedConfig {
	private static SharedConfig instance = null;
	private SharedPreferences preferences;

	private SharedConfig(Context context) {
		// Taking the application context means the static instance does not hold the caller's own
		// context.
		preferences = context.getApplicationContext().getSharedPreferences("lling_config", Context.MODE_PRIVATE);
	}

	public static synchronized SharedConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SharedConfig(context);
		}
		return instance;
	}

	public int getInt(String key, int def) {
		return preferences.getInt(key, def);
	}

	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and returns a success flag, which is dropped here.
		preferences.edit().putString(key, value).commit();
	}
}
