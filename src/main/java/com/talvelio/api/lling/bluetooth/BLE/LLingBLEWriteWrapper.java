/*
 * Connects over GATT to one lock and leaves the command write to a GATT callback. Each constructor
 * sets exactly one callback: a plain one, one for MofKey, or one for NbKey. The MofKey and NbKey
 * constructors also save the key's serial number through SpUtils under "sn". doWrite posts
 * connectGatt to the main looper with whichever callback is set, and release disconnects and
 * closes the BluetoothGatt it returned.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;

import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.lling.utils.SpUtils;
import com.ralrelia.sdk.key.MofKey;
import com.ralrelia.sdk.key.NbKey;

public class LLingBLEWriteWrapper {
	
	Context mContext = null;
	
	BluetoothDevice btDevice = null;
	
	BluetoothGatt mBluetoothGatt = null;
	
	private LLingBLEGattCallback.OnStateChangeListener bleStateListener = null;
	
	private LLingMBLEGattCallback.OnStateChangeListener bleMStateListener= null;
	
	private LLingNBBLEGattCallback.OnStateChangeListener bleNBStateListener= null;
	
	LLingBLEGattCallback mBleGattCallback = null;
	
	LLingMBLEGattCallback mBleMGattCallback = null;
	
	LLingNBBLEGattCallback mBleNBGattCallback = null;
	
	private Handler uiHandler = null;

	/**
	 * 普通构造方法
	 * @param context
	 * @param device
	 * @param ctrlCmd
	 * @param listener
	 */
	public LLingBLEWriteWrapper(Context context,BluetoothDevice device, byte[] ctrlCmd,LLingBLEGattCallback.OnStateChangeListener listener){
		this.btDevice = device;
		this.mContext = context;
		this.bleStateListener = listener;
		uiHandler = new Handler(context.getMainLooper());
		// The command bytes and the listener go into the callback, which drives the write once the
		// connection is up.
		mBleGattCallback = new LLingBLEGattCallback(ctrlCmd,this.bleStateListener);
	}
	
	public LLingBLEWriteWrapper(Context context,BluetoothDevice device, byte[] ctrlCmd,MofKey mofKey,LLingMBLEGattCallback.OnStateChangeListener listener){
		this.btDevice = device;
		this.mContext = context;
		this.bleMStateListener = listener;
		uiHandler = new Handler(context.getMainLooper());
		mBleMGattCallback = new LLingMBLEGattCallback(ctrlCmd,this.bleMStateListener, context);
		// The serial number is stored at construction time, before doWrite opens any connection.
		SpUtils.getInstance(context, "sn").save(mofKey.getSn());
	}
	
	public LLingBLEWriteWrapper(Context context,BluetoothDevice device, byte[] ctrlCmd,NbKey nbKey,LLingNBBLEGattCallback.OnStateChangeListener listener){
		this.btDevice = device;
		this.mContext = context;
		this.bleNBStateListener = listener;
		uiHandler = new Handler(context.getMainLooper());
		mBleNBGattCallback = new LLingNBBLEGattCallback(ctrlCmd,this.bleNBStateListener, context);
		SpUtils.getInstance(context, "sn").save(nbKey.getSn());
	}
	
	
	public void doWrite() {
		if(btDevice != null) {
			Logger.debug("doWrite:" + btDevice.getName());
			// The connection starts asynchronously, so mBluetoothGatt is still null right after
			// doWrite returns, and a release called before this runnable runs does nothing.
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(mBleGattCallback != null){					
						// autoConnect false asks for a direct connection attempt rather than
						// waiting for the device in the background.
						mBluetoothGatt = btDevice.connectGatt(mContext,false, mBleGattCallback);
						
					} 
					if(mBleMGattCallback != null){
						mBluetoothGatt =  btDevice.connectGatt(mContext, false,mBleMGattCallback);
							
					}
					if(mBleNBGattCallback != null){
						// mBluetoothGatt holds only the latest handle, so release closes just that
						// connection.
						mBluetoothGatt =  btDevice.connectGatt(mContext, false,mBleNBGattCallback);
						
					}
				}
			});
		}
	}

	/**
	 * 获取设备地址
	 * @return
	 */
	public String getDeviceAddress(){
		if(btDevice != null)
			return btDevice.getAddress();
		return null;
	}
	
	/**
	 * 获取设备名字
	 * @return
	 */
	public String getDeviceName(){
		if(btDevice != null)
			return btDevice.getName();
		return null;
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		if (mBluetoothGatt == null) {
			return;
		} else {
			// The lock is class-wide, so releases of different wrappers also run one at a time;
			// the second null check covers a release that finished while this one waited.
			synchronized (LLingBLEWriteWrapper.class) {
				if (mBluetoothGatt == null) {
					return;
				}
				mBluetoothGatt.disconnect();
				// disconnect ends the link and close frees the GATT client; the field is then
				// cleared so a repeat release returns early.
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		}

	}
	
}
