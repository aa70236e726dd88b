/*
 * Callbacks for an open: device found, success, and failure with a code and message. ExampleApp
 * treats the last two as ending the open.
 */
package com.talvelio.api.lling;

/**
 * 开门状态监听器
 */
public interface OpenStateListener {

	void onFoundDevice(String id, String sn, int type);

	void onOpenSuccess(String id, String sn, int type);

	void onOpenFaild(int code, int type, String id, String sn, String msg);
}
