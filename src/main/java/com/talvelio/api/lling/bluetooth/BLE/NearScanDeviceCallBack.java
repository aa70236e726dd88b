/*
 * Filters raw LE scan results against a list of keys and forwards matches to an
 * OnNearScanDeviceFoundListener. The constructor indexes keys in targetDeviceMap, type 7 by MAC
 * and all others by name. Each matching result is stored with its RSSI in bleMap, and both whole
 * maps go to the listener, so each report carries every match so far. startLeScanTimer schedules
 * LeScanTimeOutTask after scanTime milliseconds, which hands the same maps to onPause;
 * stopLeScanTimer cancels it.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.sdk.key.LLingKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 附近扫描扫描回调中间件
 */
public class NearScanDeviceCallBack extends BLEScanCallBackAbstruct {
        

    public NearScanDeviceCallBack(List<LLingKey> list, OnNearScanDeviceFoundListener listener,int scanCount,int scanTime){
        onScanListener = listener;
        this.scanCount = scanCount;
        this.scanTime = scanTime;
        targetDeviceMap = new HashMap<String, LLingKey>();
        bleList = new ArrayList<BluetoothDevice>();
        bleMap = new HashMap<BluetoothDevice,Integer>();
        // If two keys share a name or MAC, the later key replaces the earlier one.
        for(LLingKey item:list)
        {
			if(item.getType() == 7){
				targetDeviceMap.put(item.getMac(), item);
				Logger.debug("匹配类型:NB 查找设备名称为："+ item.getName() +" mac:" + item.getMac());
			}else{
				targetDeviceMap.put(item.getName(), item);
				Logger.debug("匹配类型:非NB 查找设备名称为："+ item.getName() +" mac:" + item.getMac());
			}
        }
        scanLLingDeviceList = new ArrayList<String>();
    }


    private OnNearScanDeviceFoundListener onScanListener = null;
    /**
     * 扫描个数
     */
    private int scanCount = 0;
    
    /**
     * 扫描持续时间
     */
    private int LESCAN_TIMER_DELAY  = 1000;
    
    /**
     * 需要匹配的门锁（按MAC或设备名）
     */
    private HashMap<String,LLingKey> targetDeviceMap = null;
    
    /**
     * 搜索到的设备与传入匹配的设备
     */
    private List<BluetoothDevice> bleList = null;
    
    private Map<BluetoothDevice,Integer> bleMap = null;

    private int tempRssi = 0;
   
    private BluetoothDevice tempDevice = null;
    /**
     * 扫描遇到的LLing智能设备列表
     */
    private List<String> scanLLingDeviceList = null;

    private boolean isFound = false;
    
    /**
     * 扫描结果监听器，返回匹配结果与设备RSSI
     */
    public interface OnNearScanDeviceFoundListener{
    	void onFound(Map<String, LLingKey> result,Map<BluetoothDevice,Integer> deviceRssi);
    	
    	//扫描结束
    	void onPause(Map<String, LLingKey> result,Map<BluetoothDevice,Integer> deviceRssi);
    	
    }
    
    private synchronized void onScan(BluetoothDevice device, int rssi, byte[] scanRecord){
    	synchronized (targetDeviceMap) {
    		// This branch serves the MAC-keyed type-7 locks and also requires the advertised name
    		// to equal the key's name; a device with no name skips it.
    		if(targetDeviceMap.containsKey(device.getAddress())&& device.getName() != null && targetDeviceMap.get(device.getAddress()).getName().equals(device.getName())){
        		if(tempRssi > rssi){
        			tempDevice = device;
        		}
    			Logger.debug("匹配到MAC:" + device.getAddress());
    			// Keyed by device, so a repeat sighting overwrites the earlier RSSI with the
    			// latest value instead of adding an entry.
    			bleMap.put(device, rssi);
    			// The full maps are passed each time, so listeners must drop devices they have
    			// already handled, as BLEScanOperator does by key id.
    			onFound(targetDeviceMap, bleMap);
			}else if(targetDeviceMap.containsKey(device.getName())){
				if(tempRssi > rssi){
        			tempDevice = device;
        		}
				Logger.debug("匹配设备名 :" + device.getName() + " mac:" + device.getAddress());
				bleMap.put(device, rssi);
				onFound(targetDeviceMap, bleMap);
			}
		}
    }
    
    
    public void onFound(Map<String, LLingKey> result,Map<BluetoothDevice,Integer> deviceRssi){
    	if(onScanListener != null)
    		onScanListener.onFound(result, deviceRssi);
    }
    
    
    @Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    	// With scanCount 0 or less, every result reports null maps without matching; for example,
    	// BLEScanOperator turns that into failure 8.
    	if(scanCount <= 0){
    		onFound(null, null);
    	}else{
    		onScan(device, rssi, scanRecord);
    	}
    	Logger.debug("扫描:" + device.getName());
	}
    
    
    public void onPause(Map<String, LLingKey> result,Map<BluetoothDevice,Integer> deviceRssi){
    	if(onScanListener != null)
    		onScanListener.onPause(result, deviceRssi);
    }
    
    /**
     * 扫描定时器超时任务
     */
    class LeScanTimeOutTask extends TimerTask{
        @Override
        public void run() {
            // Uses the same monitor as the synchronized onScan, so a timeout never runs in the
            // middle of a match update.
            synchronized (NearScanDeviceCallBack.this) {
            	onPause(targetDeviceMap, bleMap);
            }
        }
    }
    
    /**
     * 搜索蓝牙超时定时器
     */
    private Timer timeOutTimer = null;

    /**
     * 搜索蓝牙超时任务
     */
    private TimerTask timeOutTask = new LeScanTimeOutTask();
    

	/**
	 * Starts at the 1000 ms default, but the constructor body runs after field initializers and
	 * replaces it with the caller's scanTime.
	 */
	private int scanTime = LESCAN_TIMER_DELAY;

	private long mBeginTime;
    
	@Override
	public void startLeScanTimer() {
        Logger.debug("启动扫描定时器");
		// Any earlier timer is cancelled first, so at most one timeout is pending.
		stopLeScanTimer();
		mBeginTime  = System.currentTimeMillis();
		// A fresh Timer is needed on each start because a cancelled java.util.Timer cannot
		// schedule new tasks.
		timeOutTimer = new Timer("TIMER_LE_SCAN_TIMEOUT");
        timeOutTask = new LeScanTimeOutTask();
        timeOutTimer.schedule(timeOutTask, scanTime);
    }

    @Override
    public void stopLeScanTimer() {
        if(timeOutTimer != null) {
            timeOutTimer.purge();
            // cancel discards scheduled tasks; a timeout task that is already running still
            // completes.
            timeOutTimer.cancel();
            timeOutTimer = null;
        }
    }


}
