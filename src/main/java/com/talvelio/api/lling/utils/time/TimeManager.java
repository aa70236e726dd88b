/*
 * setServerTime records the gap between server and device clocks, and getDate adds it to the
 * device clock; before any set the gap is zero.
 */
package com.talvelio.api.lling.utils.time;

import java.util.Date;

/**
 * 服务器时间：服务器应答告知时间后，按本机时钟推算当前服务器时间
 */
public class TimeManager {
	private static volatile boolean initialized = false;
	private static long offset = 0;

	public static void setServerTime(long serverTime) {
		offset = serverTime - System.currentTimeMillis();
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static Date getDate() {
		return new Date(System.currentTimeMillis() + offset);
	}
}
