/*
 * Wraps the device BluetoothAdapter to turn Bluetooth on, run LE scans, run LE advertising and
 * write an open command to a lock through LLingBLEWriteWrapper. Turning Bluetooth on is
 * asynchronous: openBT stores one OnBTOpenStateListener and registers BTStateReceiver, which fires
 * that listener once on the next STATE_ON or STATE_OFF broadcast. Scanning and advertising wait on
 * it when Bluetooth is off. Each write method replaces the current writer, device and listener,
 * then starts a 6 s timer that reports STATE_CONN_FAILD to that listener unless a read, a failure
 * or a disconnect stops it first. Scan start and stop run on TaskExecutor, not on the caller's
 * thread.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.service.TaskExecutor;
import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.sdk.key.MofKey;
import com.ralrelia.sdk.key.NbKey;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BLEAdmin {
	/**
	 * Built lazily by getINSTANCE; the public constructor also lets callers build separate
	 * instances.
	 */
	private static BLEAdmin INSTANCE = null;
	public static AtomicBoolean isScanning = new AtomicBoolean(false);
	public static AtomicBoolean isPaused = new AtomicBoolean(false);
	BluetoothAdapter mBluetoothAdapter = null;
	public static LruCache<String, LLingKey> cacheMap = null;
	Context mContext = null;
	/**
	 * Holds the writer from the latest write call; release acts only on this one.
	 */
	LLingBLEWriteWrapper bleWriter = null;
	private BTStateReceiver btStateReceiver = null;
	BluetoothDevice targetDevice = null;
	/**
	 * Holds the listener from the latest write; ConnTimeOutTask reads it when the timer fires.
	 */
	OnBLEStateListener bleStateListener = null;
	/**
	 * Holds the latest scan callback; a deferred scan start and stopLEScan both use whatever
	 * callback is here when they run.
	 */
	BLEScanCallBackAbstruct leScanCallback = null;
	private Handler handler = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	BluetoothLeAdvertiser mBluetoothAdvertiser;

	/**
	 * At most one open request is pending at a time: a new openBT call replaces it, and the
	 * receiver clears it after the first on or off broadcast.
	 */
	OnBTOpenStateListener btOpenStateListener = null;
	public static final int STATE_CONNECT_SUCCESS = 1;
	public static final int STATE_CONNECTING = 2;
	/**
	 * Also the code that ConnTimeOutTask reports on timeout.
	 */
	public static final int STATE_CONN_FAILD = 3;
	public static final int STATE_READ_SUCCESS = 5;
	public static final int STATE_READ_FAILD = 7;
	public static final int STATE_DISCONNECT = 8;
	// 按设备名匹配门锁
	public static final int TYPE_NAME = 1;
	private final int MAX_SCAN_COUNT = 3;
	private Timer connTimeOutTimer = null;
	private TimerTask connTimeOutTask = null;

	/**
	 * Context must be non-null on the first call, because the constructor dereferences it.
	 */
	public static BLEAdmin getINSTANCE(Context context) {
		if (INSTANCE == null) {
			synchronized (BLEAdmin.class) {
				if (INSTANCE == null) {
					INSTANCE = new BLEAdmin(context);
				}
			}
		}
		return INSTANCE;
	}

	public BLEAdmin(Context context) {
		mContext = context.getApplicationContext();
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();
		btStateReceiver = new BTStateReceiver();
		handler = new Handler(context.getMainLooper());
		// cacheMap is static and shared by every BLEAdmin, through getINSTANCE or new; the first one
		// built creates it, holding at most 6 keys.
		if (cacheMap == null) {
			cacheMap = new LruCache<String, LLingKey>(6);
		}
		// getBluetoothLeAdvertiser returns null when Bluetooth is off or advertising is
		// unsupported; startAdvertising looks the advertiser up again in that case.
		mBluetoothAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
	}

	private void registerBtStateReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(btStateReceiver, intentFilter);
	}

	private class BTStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					if (mBluetoothAdapter != null) {
						// Reads the adapter's current state rather than the intent extra;
						// intermediate states such as turning on are ignored, so the listener
						// waits for a final on or off.
						int state = mBluetoothAdapter.getState();
						switch (state) {
						case BluetoothAdapter.STATE_ON:
							if (null != btOpenStateListener) {
								btOpenStateListener.onOpenSuccess();
								btOpenStateListener = null;
							}
							break;
						case BluetoothAdapter.STATE_OFF:
							if (null != btOpenStateListener) {
								btOpenStateListener.onOpenFaild("无法打开蓝牙");
								btOpenStateListener = null;
							}
							break;
						}
					}
				}
			}

		}

	}

	// 在主线程内执行
	void runOnUiThread(Runnable runnable) {
		// Runs the task inline when already on the main thread; otherwise it is posted to
		// mHandler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}

	/**
	 * 开始连接超时计时器
	 */
	private synchronized void startConnTimeOutTimer() {
		// Stopping first keeps at most one timer alive, so each call restarts the full 6 s window
		// instead of adding another timer.
		stopConnTimeOutTimer();
		connTimeOutTimer = new Timer("TIMER_BLE_CONN_TIMEOUT");
		connTimeOutTask = new ConnTimeOutTask();
		connTimeOutTimer.schedule(connTimeOutTask, 6000);
	}

	final void unRegisterBtStateReceiver(Context context) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; every
		// exception and error is swallowed here.
		try {
			context.unregisterReceiver(btStateReceiver);
		} catch (Exception e) {
		} catch (Throwable e) {
		}
	}

	public void closeBT() {
		if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
	}

	/**
	 * Each call builds a new callback with the MAX_SCAN_COUNT of 3.
	 */
	public BLEScanCallBack getLeScanCallback(OnScanListener scanListener) {
		return new BLEScanCallBack(scanListener, MAX_SCAN_COUNT);
	}

	public BluetoothDevice getRemoteDevice(String deviceMac) {
		return mBluetoothAdapter.getRemoteDevice(deviceMac);
	}

	// 判断蓝牙是否开启
	public boolean isEnable() {
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.isEnabled();
		}
		return false;
	}

	// 打开蓝牙
	public boolean openBT() {
		// False both with no adapter and when Bluetooth is already on; otherwise this returns the
		// result of the enable request.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			return mBluetoothAdapter.enable();
		}
		return false;
	}

	// 开启蓝牙
	public boolean openBT(OnBTOpenStateListener btStateChangeListener) {
		// The listener is stored even when no enable is requested. The receiver is registered only
		// when enabling is actually requested. With Bluetooth already on the listener hears success
		// at once. False means there is no adapter, or the enable request was refused.
		btOpenStateListener = btStateChangeListener;
		// 注册广播
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			registerBtStateReceiver(mContext);
			return mBluetoothAdapter.enable();
		}
		if (mBluetoothAdapter != null) {
			btStateChangeListener.onOpenSuccess();
			return true;
		}
		return false;
	}

	// 释放资源
	public void release() {
		stopConnTimeOutTimer();
		if (null != bleWriter) {
			bleWriter.release();
		}
	}

	// 开始广播
	public int startAdvertising(final AdvertiseSettings settings, final AdvertiseData advertiseData,
			final AdvertiseData scanResponseData, final AdvertiseCallback advertiseCallback) {
		// Reset to 100 on each call and left there unless a failure code is set: 102 when
		// startAdvertising throws, 104 with no advertiser, and GATT_FAILURE when Bluetooth fails
		// to turn on. With Bluetooth off, the callbacks run on a later broadcast, so this call
		// normally returns 100.
		result.set(100);
		if (!isEnable()) {
			openBT(new OnBTOpenStateListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onOpenSuccess() {
					if (null == mBluetoothAdvertiser) {
						mBluetoothAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
					}
					if (null != mBluetoothAdvertiser) {
						try {
							mBluetoothAdvertiser.startAdvertising(settings, advertiseData, scanResponseData,
									advertiseCallback);
						} catch (Exception e) {
							e.printStackTrace();
							result.set(102);
							Logger.logError("Fail to setup BleService");
						}
					} else {
						result.set(104);
						Logger.logError("不支持广播");
					}
				}

				@Override
				public void onOpenFaild(String errorMsg) {
					result.set(BluetoothGatt.GATT_FAILURE);
				}
			});
		} else {
			if (null == mBluetoothAdvertiser) {
				mBluetoothAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
			}

			if (null != mBluetoothAdvertiser) {
				try {
					mBluetoothAdvertiser.startAdvertising(settings, advertiseData, scanResponseData,
							advertiseCallback);
				} catch (Exception e) {
					e.printStackTrace();
					result.set(102);
					Logger.logError("Fail to setup BleService");
				}
			} else {
				result.set(104);
				Logger.logError("不支持广播");
			}

		}
		return result.get();
	}

	AtomicInteger result = new AtomicInteger(100);

	// 扫描附近的钥匙门锁，扫描结束由调用者的计时器负责
	public boolean startLEScan(List<LLingKey> keys, int scanTime,
			NearScanDeviceCallBack.OnNearScanDeviceFoundListener listener) {
		// NearScanDeviceCallBack gets scanTime, but no timer is started here, unlike in the
		// four-argument overload.
		return startLeScan(new NearScanDeviceCallBack(keys, listener, MAX_SCAN_COUNT, scanTime));
	}

	// 在scanTime内找到第一把匹配的钥匙即回报，否则回报失败
	public boolean startLEScan(List<LLingKey> keys, int scanTime,
			NearPriorScanCallBack.OnNearPriorOnFoundListener listener, int matchType) {
		NearPriorScanCallBack callBack = new NearPriorScanCallBack(keys, listener, scanTime, matchType);
		// The scan timer starts here, before Bluetooth is turned on if it is off, so time spent
		// waiting for Bluetooth counts against the scan time.
		callBack.startLeScanTimer();
		return startLeScan(callBack);
	}

	public boolean startLeScan(BLEScanCallBackAbstruct callback) {
		// 开始扫描
		leScanCallback = callback;
		if (null != mBluetoothAdapter) {
			if (!isEnable()) {
				// 开启蓝牙，再开始扫描
				Logger.logDebug("*********开启蓝牙_开始扫描*************");
				// With Bluetooth off, this returns openBT's result and the scan starts only when
				// the on broadcast arrives; a failure to turn on is not reported to the scan
				// callback.
				return openBT(new OnBTOpenStateListener() {
					@Override
					public void onOpenSuccess() {
						if (leScanCallback != null) {
							// 开始扫描
							Logger.logDebug("*************" + mBluetoothAdapter + "*****" + leScanCallback);
							Logger.logDebug("**************开启成功_开始扫描*************");
							TaskExecutor.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									mBluetoothAdapter.startLeScan(leScanCallback);
								}
							});
						} else {
							Logger.logDebug("再次开始扫描时，未找回扫描回调器");
						}
					}

					@Override
					public void onOpenFaild(String errorMsg) {

					}
				});
			} else {
				// With Bluetooth on, the result is true only for a non-null callback; the scan
				// itself starts later on TaskExecutor.
				if (null != callback) {
					// 开始扫描
					Logger.logDebug("***********蓝牙已开启，开始扫描****************");
					TaskExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							mBluetoothAdapter.startLeScan(leScanCallback);
						}
					});
					return true;
				}
			}
		}
		return false;
	}

	// 停止广播
	@SuppressWarnings("deprecation")
	public boolean stopAdvertising(AdvertiseCallback advertiseCallback) {
		if (null != mBluetoothAdvertiser && isEnable()) {
			mBluetoothAdvertiser.stopAdvertising(advertiseCallback);
			// Cleared so the next startAdvertising fetches a fresh advertiser; the method returns
			// false when Bluetooth is off or no advertiser is held.
			mBluetoothAdvertiser = null;
			return true;
		} else {
			return false;
		}
	}

	public void stopConnTimeOutTimer() {
		if (connTimeOutTimer != null) {
			// Locks on this admin, as startConnTimeOutTimer does.
			synchronized (this) {
				if (connTimeOutTimer != null) {
					// Cancels both the timer and its task, so a pending timeout cannot fire after
					// this point.
					connTimeOutTimer.purge();
					connTimeOutTimer.cancel();
					connTimeOutTimer = null;
					connTimeOutTask.cancel();
					connTimeOutTask = null;
				}
			}
		}
	}

	public void stopLEScan() {
		// The stop runs on TaskExecutor with whatever callback is held at that time;
		// leScanCallback itself is kept.
		if (null != leScanCallback && null != mBluetoothAdapter) {
			// 关闭扫描
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(leScanCallback);
				}
			});

		}
	}

	public void writeData(final BluetoothDevice connectDevice, byte[] opendoorKeyData,
			final OnBLEStateListener bleStateListener) {
		// Replaces the previous device and listener, so the timeout only ever reports on the
		// latest write.
		targetDevice = connectDevice;
		this.bleStateListener = bleStateListener;
		// The wrapper's listener forwards every event as coming from connectDevice. Connect
		// success and connecting restart the 6 s window; a read, a failure or a disconnect stops it.
		bleWriter = new LLingBLEWriteWrapper(mContext, connectDevice, opendoorKeyData, new OnBLEStateListener() {
			@Override
			public void onStateChange(BluetoothDevice device, int state) {
				bleStateListener.onStateChange(connectDevice, state);
				switch (state) {
				case STATE_READ_SUCCESS:
				case STATE_CONN_FAILD:
				case STATE_READ_FAILD:
				case STATE_DISCONNECT:
					stopConnTimeOutTimer();
					break;
				case STATE_CONNECT_SUCCESS:
				case STATE_CONNECTING:
					startConnTimeOutTimer();
					break;
				}
			}

			@Override
			public void onReceiveData(BluetoothDevice device, byte[] data, UUID readUuid) {
				bleStateListener.onReceiveData(connectDevice, data, readUuid);
			}
		});
		bleWriter.doWrite();
		// Reported straight to the caller's listener rather than through the wrapper, so it leaves
		// the timer alone; the next step starts the timer.
		bleStateListener.onStateChange(targetDevice, STATE_CONNECTING);
		// 开始连接超时计时器
		startConnTimeOutTimer();
	}

	/**
	 * Follows the same flow as writeData, with the MofKey handed to the writer.
	 */
	public void writeMData(final BluetoothDevice connectDevice, byte[] opendoorKeyData, MofKey mofkey,
			final OnBLEStateListener bleStateListener) {
		targetDevice = connectDevice;
		this.bleStateListener = bleStateListener;
		bleWriter = new LLingBLEWriteWrapper(mContext, connectDevice, opendoorKeyData, mofkey,
				new OnBLEStateListener() {
					@Override
					public void onStateChange(BluetoothDevice device, int state) {
						bleStateListener.onStateChange(connectDevice, state);
						switch (state) {
						case STATE_READ_SUCCESS:
						case STATE_CONN_FAILD:
						case STATE_READ_FAILD:
						case STATE_DISCONNECT:
							stopConnTimeOutTimer();
							break;
						case STATE_CONNECT_SUCCESS:
						case STATE_CONNECTING:
							startConnTimeOutTimer();
							break;
						}
					}

					@Override
					public void onReceiveData(BluetoothDevice device, byte[] data, UUID readUuid) {
						bleStateListener.onReceiveData(connectDevice, data, readUuid);
					}
				});
		bleWriter.doWrite();
		bleStateListener.onStateChange(targetDevice, STATE_CONNECTING);
		// 开始连接超时计时器
		startConnTimeOutTimer();
	}

	/**
	 * Follows the same flow as writeData, with the NbKey handed to the writer.
	 */
	public void writeNBData(final BluetoothDevice connectDevice, byte[] opendoorKeyData, NbKey nbkey,
			final OnBLEStateListener bleStateListener) {
		targetDevice = connectDevice;
		this.bleStateListener = bleStateListener;
		bleWriter = new LLingBLEWriteWrapper(mContext, connectDevice, opendoorKeyData, nbkey,
				new OnBLEStateListener() {
					@Override
					public void onStateChange(BluetoothDevice device, int state) {
						bleStateListener.onStateChange(connectDevice, state);
						switch (state) {
						case STATE_READ_SUCCESS:
						case STATE_CONN_FAILD:
						case STATE_READ_FAILD:
						case STATE_DISCONNECT:
							stopConnTimeOutTimer();
							break;
						case STATE_CONNECT_SUCCESS:
						case STATE_CONNECTING:
							startConnTimeOutTimer();
							break;
						}
					}

					@Override
					public void onReceiveData(BluetoothDevice device, byte[] data, UUID readUuid) {
						bleStateListener.onReceiveData(connectDevice, data, readUuid);
					}
				});
		bleWriter.doWrite();
		bleStateListener.onStateChange(targetDevice, STATE_CONNECTING);
		// 开始连接超时计时器
		startConnTimeOutTimer();
	}

	// 蓝牙开启结果
	public interface OnBTOpenStateListener {
		void onOpenSuccess();

		void onOpenFaild(String errorMsg);
	}

	// 连接超时计时器的任务类
	class ConnTimeOutTask extends TimerTask {
		@Override
		public void run() {
			if (null != bleStateListener) {
				// Runs on the timer thread and reports only to the caller's listener, not through
				// the wrapper, so listeners must move work to their own thread themselves.
				bleStateListener.onStateChange(targetDevice, STATE_CONN_FAILD);
			}
			Logger.logError("******蓝牙连接超时************");
		}
	}
}
