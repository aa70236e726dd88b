/*
 * Runs a timed Bluetooth LE scan for a list of keys and reports each matching lock to a
 * ScanDeviceStateListener. start posts to the main thread, asks BLEAdmin to switch Bluetooth on
 * and, on success, starts the LE scan with nearScanDeviceFoundListener and arms a one-shot timer.
 * Matches arrive through onFound and are recorded once per key id in scanDevice. They are also
 * cached in BLEAdmin.cacheMap for later direct opening. The timer, an onPause from the scan
 * callback, or cancel all end in handleStopScan, which reports failure code 8 or completion and
 * then clears the map.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvelio.api.lling.ScanDeviceStateListener;
import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.sdk.key.LLingKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BLEScanOperator extends IBTScanOperator {

	/**
	 * Created once, so the scanTime given to later getSingle calls is ignored here; start
	 * overwrites scanTime on every scan instead.
	 */
	private static BLEScanOperator instance = null;
	
	BLEAdmin admin = null;
	
	private OnBLEStateListener stateListener;
	
	private ScanDeviceStateListener btStateListener = null;

	NearScanDeviceCallBack.OnNearScanDeviceFoundListener nearScanDeviceFoundListener = null;

	private int reOpenCount = 3;	
	
	private Handler handler = null;
	
	private byte[] resultData = null;
	
	private BluetoothDevice targetBLEDevice;
	
	private BLEScanOperator(Context context,int scanTime) {
		super(context);
		admin = BLEAdmin.getINSTANCE(context);
		handler = new Handler(context.getMainLooper());
		scanDevice = new HashMap<String, String>();
		this.scanTime = scanTime;
		// Both callbacks may arrive on a scan or timer thread, so their work is moved to the main
		// thread before shared state is touched.
		nearScanDeviceFoundListener = new NearScanDeviceCallBack.OnNearScanDeviceFoundListener() {
			
			@Override
			public void onPause(final Map<String, LLingKey> result,final Map<BluetoothDevice, Integer> deviceRssi) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("蓝牙被onPause");
						// The timer is stopped first so it cannot run handleStopScan a second time
						// for the same scan.
						stopTimeTask();
						handleStopScan();
					}
				});
			}
			
			@Override
			public void onFound(final Map<String, LLingKey> result, final Map<BluetoothDevice, Integer> deviceRssi) {
				Logger.debug("当前Fonund状态:" + BLEAdmin.isScanning.get());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("蓝牙被onFound");
						// Null maps come from NearScanDeviceCallBack.onLeScan when its scanCount
						// is 0 or less; they end in failure 8 without a completion report.
						if(result == null || deviceRssi == null){
							stopTimeTask();
							onFaild(8, null, "没有搜索到设备");
							return;
						}
						// The callback passes all matches so far on every sighting, so the same
						// device can appear here many times; the containsKey check below keeps the
						// reports to one per key id.
						for(Map.Entry<BluetoothDevice, Integer> entry : deviceRssi.entrySet()){
							BluetoothDevice device = entry.getKey();
							// The address is tried before the name because NearScanDeviceCallBack
							// keys type-7 locks by MAC and all other locks by name.
							LLingKey key = result.get(device.getAddress());
							if(key == null){
								key = result.get(device.getName());
							}
							// 同一设备只回报一次，并缓存供直接开门
							if(key != null && !scanDevice.containsKey(key.getId())){
								// Storing the device on the key lets BleProxy.doDirectOpen connect
								// later without scanning again.
								key.setDevice(device);
								BLEAdmin.cacheMap.put(key.getId(), key);
								scanDevice.put(key.getId(), key.getSn());
								onSuccess(key, entry.getValue());
							}
						}
					}
				});
			}
		};
	}
	/**
	 * 单例
	 * @param context
	 * @return
	 */
	public static BLEScanOperator getSingle(Context context,int scanTime){
		// A null context returns the existing instance, or null if none was built yet.
		if(context != null){
			if(instance == null){
				synchronized(BLEScanOperator.class){
					if(context != null && instance == null)
						instance = new BLEScanOperator(context,scanTime);
				}
			}
		}
		return instance;
	}
	
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Runs inline when already on the main thread, so the caller's order is kept; otherwise the
	 * work is queued to the main looper.
	 */
	final void runOnUiThread(Runnable runnable){
		if (Looper.myLooper() == Looper.getMainLooper()){
			runnable.run();
		}else
			mHandler.post(runnable);
	} 
	
	private ScheduledExecutorService mExecutorService ;
	
	/**
	 * Each scan gets a one-shot, single-thread executor that ends the scan after scanTime
	 * milliseconds; a previous scan's executor is shut down first.
	 */
	final synchronized void startTimeTask(){
		Logger.debug("开启扫描定时器");
		stopTimeTask();
		mExecutorService = new ScheduledThreadPoolExecutor(1);
		mExecutorService.schedule(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						Logger.debug("当前Fonund状态:" + BLEAdmin.isScanning.get());
						Logger.debug("蓝牙pause被onStart");
						// The paused flag is cleared before the scan is stopped, matching what
						// handleStopScan does.
						BLEAdmin.isPaused.set(false);
						BLEAdmin.getINSTANCE(context).stopLEScan();
						handleStopScan();
					}
				});
				// The UI work has only been posted at this point, so shutting the executor down
				// from its own worker thread does not cancel it.
				stopTimeTask();
			}
		},scanTime ,TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Shares the monitor with startTimeTask, so a restart and a stop cannot interleave on
	 * mExecutorService.
	 */
	private synchronized void stopTimeTask(){
		Logger.debug("停止扫描定时器");
		if(mExecutorService != null){
			Logger.debug("stopTimeTask");
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}
	}
	
	/**
	 * 停止扫描并回报扫描结果
	 */
	final void handleStopScan(){
		BLEAdmin.getINSTANCE(context).stopLEScan();
		scanCount = 0;
		BLEAdmin.isPaused.set(false);
		// The map returned by start is this same object, so a caller holding it sees it emptied
		// right after onComplete.
		if(scanDevice.isEmpty())
			onFaild(8, null, "没有搜索到设备!");
		else{
			Logger.info("扫描完成:" + scanDevice);
			onComplete(scanDevice);
			scanDevice.clear();
		}
	}
	
	final boolean tryOpenBT(BLEAdmin.OnBTOpenStateListener listener) {
		return admin.openBT(listener);
	}
	
	private int scanCount = 0;
	
	long beginTime = System.currentTimeMillis();
	
	int scanTime = 0;
	@Override
	public Map<String, String> start(final List<LLingKey> deviceList,
			final ScanDeviceStateListener btStateListener,final int scanTime) {
		this.btStateListener = btStateListener;
		resultData = null;
		beginTime = System.currentTimeMillis();
		this.scanTime = scanTime;
		Logger.log("LHYyy", "start"+beginTime);
		// The scan starts later on the main looper, so start returns at once with the live map
		// that fills as devices are found.
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				BLEAdmin.OnBTOpenStateListener listener = new BLEAdmin.OnBTOpenStateListener() {
					
					@Override
					public void onOpenSuccess() {
						Logger.debug("蓝牙打开成功");
						BLEAdmin.getINSTANCE(context).startLEScan(deviceList,scanTime, nearScanDeviceFoundListener);
						BLEAdmin.isScanning.set(true);
						startTimeTask();
					}
					
					public void onOpenFaild(String errorMsg) {
						Logger.debug("蓝牙打开失败");
						onFaild(9, null, "蓝牙打开失败");
					}
				};
				// A false return is reported as code 8, while a later asynchronous open failure is
				// reported as code 9.
				if (!tryOpenBT(listener)){
					onFaild(8, null, "蓝牙打开失败");
				}
			}
		});
		return scanDevice;
	}
	
	Map<String, String> scanDevice = null;
	
	/**
	 * 扫描失败时回执
	 * @param code
	 * @param key
	 */
	final void onFaild(int code,LLingKey key,String msg) {
		if(btStateListener != null){
			String id = null;
			String sn = null;
			if(key != null){
				id = key.getId();
				sn = key.getSn();
			}
			
			// 10 is the same value ScanDeviceForBluetoothHelper uses as openType to pick this
			// operator.
			btStateListener.onScanFaild(code, 10, id,sn,msg);
		}
	}
	
	
	/**
	 * 扫描到设备时回执
	 * @param key
	 */
	final void onSuccess(LLingKey key,int rssi) {
		if(btStateListener != null){
			btStateListener.onFoundDevice(key.getId(), key.getSn(), rssi, 10);
			
		}
	}
	
	private void onComplete(Map<String, String> result){
		if(btStateListener != null)
			btStateListener.onScanComplete(10);
		Logger.debug("缓存扫描到设备:" + BLEAdmin.cacheMap.toString());
	}

	
	@Override
	public void cancel() {
		Logger.debug("蓝牙被cancel");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onScanCancel();
			}
		});
	}
	
	public void onScanCancel(){
		Logger.debug("onScanCancel");
		// Does nothing unless BLEAdmin reports a scan running, so a cancel with no scan under way
		// sends no callback.
		if(BLEAdmin.isScanning.get()){
			stopTimeTask();
			BLEAdmin.getINSTANCE(context).stopLEScan();
			handleStopScan();
		}
	}
}
