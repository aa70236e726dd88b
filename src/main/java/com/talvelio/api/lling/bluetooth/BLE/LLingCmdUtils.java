package com.talvelio.api.lling.bluetooth.BLE;

/**
 * 门锁指令
 */
public class LLingCmdUtils {
	// 开门指令：帧头 0xA5，指令码 0x01（开门），帧尾 0x5A
	public static final byte[] SEND_OPEN_DOOR = { (byte) 0xA5, 0x01, 0x5A };
}
