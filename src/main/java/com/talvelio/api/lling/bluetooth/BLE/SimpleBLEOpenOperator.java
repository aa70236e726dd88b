/*
 * Scans for a lock from a key list and opens it, retrying the write a limited number of times.
 * start posts to the main thread, turns Bluetooth on through this class's own BLEAdmin and starts
 * a 10-second name-based scan with nearPriorOnFoundListener. A found key is reported, then
 * doOpenDoor sends LLingCmdUtils.SEND_OPEN_DOOR through a new LLingBLEWriteWrapper. A write
 * success leads to onSuccess, while a write failure retries until reOpenCount runs out and then
 * calls onFaild. Both report to the OpenStateListener and can send a record through RemoteSender,
 * and both end with cancel.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talvelio.api.service.RemoteSender;
import com.talvelio.api.lling.bluetooth.BLEOpenOperator;
import com.talvelio.api.lling.OpenStateListener;
import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.lling.utils.AppUtils;
import com.ralrelia.sdk.key.LLingKey;

import java.util.List;
import java.util.UUID;

public class SimpleBLEOpenOperator extends BLEOpenOperator {

	private static SimpleBLEOpenOperator instance = null;
	
	BLEAdmin admin = null;
	
	private OpenStateListener btStateListener = null;

	NearPriorScanCallBack.OnNearPriorOnFoundListener nearPriorOnFoundListener = null;
	
	Handler handler = null;
	
	int reOpenCount = 3;	
	
	byte[] resultData = null;
	
	BluetoothDevice targetBLEDevice;
	
	private SimpleBLEOpenOperator(Context context) {
		super(context);
		// A new BLEAdmin is built for this operator instead of the shared instance from
		// BLEAdmin.getINSTANCE.
		admin = new BLEAdmin(context);
		handler = new Handler(context.getMainLooper());
		nearPriorOnFoundListener = new NearPriorScanCallBack.OnNearPriorOnFoundListener() {
			
			@Override
			public void onFailed(final int code, final LLingKey key,final String msg) {
				admin.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							onFaild(code, key, msg);
						} catch (Exception e) {
							onFaild(code, key, msg);
						}
					}
				});
				
			}
			
			@Override
			public void onFound(final LLingKey key) {
				admin.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							SimpleBLEOpenOperator.this.onFound(key);
						} catch (Exception e) {
							SimpleBLEOpenOperator.this.onFound(key);
						}
						// The open attempt starts right after the found report, with no delay, on
						// the main thread.
						doOpenDoor(key, key.getDevice(), 0);
					}
				});	
			}
		};
	}
	
	public static SimpleBLEOpenOperator getSingle(Context context) {
		if (context != null) {
			if (instance == null) {
				synchronized (SimpleBLEOpenOperator.class) {
					if (context != null && instance == null)
						instance = new SimpleBLEOpenOperator(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 尝试重连
	 * @param key
	 * @param targetBLEDevice
	 * @param delay
	 * @return
	 */
	final boolean doOpenDoor(LLingKey key,BluetoothDevice targetBLEDevice,int delay){
		beginTime = System.currentTimeMillis();
		// Each call uses one count, and an attempt needs more than 1 left. For example, count 3
		// gives attempts at 3→2 and 2→1; the next failure sees 1 and returns false, so n yields
		// n-1 writes.
		if(reOpenCount > 1){
			reOpenCount--;
			Logger.debug("重连剩余" + (reOpenCount - 1) +"次");
			// The runnable captures the parameter targetBLEDevice, which hides the field of the
			// same name.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LLingBLEWriteWrapper wrapper = new LLingBLEWriteWrapper(context, targetBLEDevice, LLingCmdUtils.SEND_OPEN_DOOR, getBLEStateListener(key));
					wrapper.doWrite();
				}
			}, delay);
			return true;
		}
		return false;
	}
	
	
	final void onFound(LLingKey key){
		if(btStateListener != null){
			btStateListener.onFoundDevice(key.getId(),key.getSn(), 1);
		}
	}
	
	final void onSuccess(LLingKey key) {
		if(btStateListener != null){
			btStateListener.onOpenSuccess(key.getId(),key.getSn(), 1);
			RemoteSender.getInstance(context).send(AppUtils.buildRecord(key.getSn(),1, 1));
		}
		// Stops the scan and drops pending retries, so no further write follows a success.
		cancel();
	}
	
	private long beginTime;
	/**
	 * 开锁失败时回执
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
			
			btStateListener.onOpenFaild(code, 1, id,sn,msg);
			if(!TextUtils.isEmpty(sn)){
				RemoteSender.getInstance(context).send(AppUtils.buildRecord(sn,0, 1));
			}
		}
		cancel();
	}
	
	
	final OnBLEStateListener getBLEStateListener(final LLingKey key){
		OnBLEStateListener stateListener = new OnBLEStateListener() {
			
			@Override
			public void onWriteSuccess(final BluetoothDevice device, final byte[] data, UUID uuid) {
				Logger.debug("BluetoothDevice:" + device.getName() + "开锁成功--- 准备处理开锁成功逻辑");
				// Moved onto the handler's main looper so onSuccess and cancel run on the same
				// thread as the retry logic.
				handler.post(() -> onSuccess(key));
			}
			
			@Override
			public void onWriteFaild(final BluetoothDevice device, UUID uuid, final int reason,final int step) {
				Logger.debug(device.getName() + "开锁失败--- 准备重连");
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// A write failure retries immediately on the same device, and each retry
						// builds a new wrapper. With no retry left the failure is reported (3).
						if (!doOpenDoor(key, device, 0))
							onFaild(BLEAdmin.STATE_CONN_FAILD, key, "开锁失败");
					}
				});
			}
			
			@Override
			public void onReadSuccess(final BluetoothDevice device, byte[] data, UUID uuid) {
				Logger.debug(device.getName() + "读取锁状态成功");
				
			}
			
			@Override
			public void onReadFaild(final BluetoothDevice device, final UUID uuid, int reason,int step) {
				Logger.debug(device.getName() + "读取锁状态失败");
			}
		};
		return stateListener;
	}
	
	final boolean tryOpenBT(BLEAdmin.OnBTOpenStateListener listener) {
		return admin.openBT(listener);
	}
	
	@Override
	public void start(final List<LLingKey> deviceList,OpenStateListener btStateListener,final int count) {
		this.btStateListener = btStateListener;
		// Reset on every start, so each run gets its own retry budget.
		reOpenCount = count;
		resultData = null;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				BLEAdmin.OnBTOpenStateListener listener = new BLEAdmin.OnBTOpenStateListener() {
					
					@Override
					public void onOpenSuccess() {
						Logger.debug("蓝牙打开成功");
						// Asks BLEAdmin for a scan of 10000 ms that matches locks by name.
						admin.startLEScan(deviceList,10000,nearPriorOnFoundListener,BLEAdmin.TYPE_NAME);
					}
					
					public void onOpenFaild(String errorMsg) {
						Logger.debug("蓝牙打开失败");
						onFaild(9, null,"蓝牙打开失败");
					}
				};
				// A false return is reported as code 8, while a later asynchronous open failure is
				// reported as code 9.
				if (!tryOpenBT(listener))
					onFaild(8, null,"蓝牙打开失败");
			}
		});
	}

	@Override
	public void cancel() {
		Logger.debug("蓝牙被cancel");
		handler.post(new Runnable() {
			@Override
			public void run() {
				admin.stopLEScan();
				// removeCallbacksAndMessages(null) drops every runnable still queued on this
				// handler, including delayed retry writes; a connection already under way is not
				// stopped.
				handler.removeCallbacksAndMessages(null);
			}
		});
	}
}
