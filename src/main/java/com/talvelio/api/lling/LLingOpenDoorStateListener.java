/*
 * Adds connecting and running callbacks to OpenStateListener. LLingOpenDoorHandler calls onRunning
 * before it starts the open.
 */
package com.talvelio.api.lling;

/**
 * 应用实现的开门监听器
 */
public abstract class LLingOpenDoorStateListener implements OpenStateListener {

	public abstract void onConnectting(String id, String sn, int type);

	public abstract void onRunning();
}
