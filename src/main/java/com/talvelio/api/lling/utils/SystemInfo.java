/*
 * Returns the Android release, device model and brand straight from android.os.Build, unchanged
 * and uncached.
 */
package com.talvelio.api.lling.utils;

import android.os.Build;

/**
 * 手机系统信息
 */
public class SystemInfo {

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSysModel() {
		return Build.MODEL;
	}

	public static String getSysBrand() {
		return Build.BRAND;
	}
}
