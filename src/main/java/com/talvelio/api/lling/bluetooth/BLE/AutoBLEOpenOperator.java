package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talvelio.api.lling.OpenStateListener;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin.OnBTOpenStateListener;
import com.talvelio.api.lling.bluetooth.BLEOpenOperator;
import com.talvelio.api.lling.utils.AppUtils;
import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.service.RemoteSender;
import com.ralrelia.sdk.key.LLingKey;

import java.util.List;

// 已知设备的自动连接开门操作器
public class AutoBLEOpenOperator extends BLEOpenOperator {
	private static AutoBLEOpenOperator instance = null;
	BLEAdmin admin = null;
	private OpenStateListener btStateListener = null;
	NearPriorScanCallBack.OnNearPriorOnFoundListener nearPriorOnFoundListener = null;
	BluetoothDevice targetBLEDevice;

	private AutoBLEOpenOperator(Context context) {
		
		super(context);
		admin = new BLEAdmin(context);
		// Bound to the main looper, so every posted runnable, including cancel, runs on the main
		// thread.
		handler = new Handler(context.getMainLooper());
		this.nearPriorOnFoundListener = new AutoBLEOpenOperator$1(this);
	}

	byte[] resultData = null;

	// 在主线程内执行取消操作
	@Override
	public void cancel() {
		Logger.log("蓝牙被cancel");
		handler.post(new AutoBLEOpenOperator$6(this));
	}

	// 只进行一次开门的尝试，在主线程执行
	public boolean doOpenDoor(LLingKey keyToOpen, BluetoothDevice device, int delay) {
		beginTime = System.currentTimeMillis();
		// Each attempt uses up one count, and no attempt is made at 1 or below. Starting from 6,
		// five attempts are posted, and the first one logs 4 remaining.
		if (reOpenCount <= 1) {
			return false;
		}

		reOpenCount--;
		Logger.log("重连剩余" + (reOpenCount - 1) + "次");
		Logger.log("已延时");
		handler.postDelayed(new AutoBLEOpenOperator$2(this, keyToOpen, device), delay);
		return true;
	}

	private long beginTime;

	final void onSuccess(LLingKey keyToOpen) {
		// 成功开门
		if (null != btStateListener) {
			btStateListener.onOpenSuccess(keyToOpen.getLockName(), keyToOpen.getLockMac(), 1);
			RemoteSender.getInstance(context)
					.send(AppUtils.buildRecord(keyToOpen.getLockMac(), 1, 1));
		}
		cancel();
	}

	final void onFaild(int code, LLingKey keyToOpen, String errorMsg) {
		if (null != btStateListener) {
			String lockname = null;
			String lockmac = null;
			if (keyToOpen != null) {
				lockname = keyToOpen.getLockName();
				lockmac = keyToOpen.getLockMac();
			}
			btStateListener.onOpenFaild(code, 1, lockname, lockmac, errorMsg);
			// A failure record needs a lock MAC, so a null key reports the failure without sending
			// one.
			if (!TextUtils.isEmpty(lockmac)) {
				RemoteSender.getInstance(context)
						.send(AppUtils.buildRecord(lockmac, 0, 1));
			}
		}
		cancel();
	}

	final void onFound(LLingKey keyToFound) {
		if (null != btStateListener) {
			btStateListener.onFoundDevice(keyToFound.getLockName(), keyToFound.getLockMac(), 1);
		}
	}

	public static AutoBLEOpenOperator getSingle(Context context) {
		if (null == instance && context != null) {
			synchronized (AutoBLEOpenOperator.class) {
				if (null == instance && context != null) {
					instance = new AutoBLEOpenOperator(context);
				}
			}
		}
		return instance;
	}

	int reOpenCount = 5;
	OnBLEStateListener stateListener;

	final OnBLEStateListener getBLEStateListener(LLingKey keyToOpen) {
		// Created once per open and bound to its keyToOpen; start and the five-argument doOpenDoor
		// drop it for a new open, retries inside one open keep it.
		if (stateListener == null) {
			synchronized (AutoBLEOpenOperator.class) {
				if (stateListener == null) {
					stateListener = new AutoBLEOpenOperator$4(this, keyToOpen);
				}
			}
		}
		return stateListener;
	}

	final boolean tryOpenBT(OnBTOpenStateListener btOpenCallback) {
		return admin.openBT(btOpenCallback);
	}

	public boolean doOpenDoor(LLingKey keyToOpen, BluetoothDevice device, OpenStateListener stateListener,
			int delay, int reOpenCount) {
		// Unlike the three-argument overload, this resets listeners, retry count and resultData
		// before the attempt.
		this.btStateListener = stateListener;
		this.reOpenCount = reOpenCount;
		resultData = null;
		this.stateListener = null;
		beginTime = System.currentTimeMillis();
		if (this.reOpenCount <= 1) {
			return false;
		}
		this.reOpenCount--;
		Logger.log("重连剩余" + (this.reOpenCount - 1) + "次");
		Logger.log("已延时");
		handler.postDelayed(new AutoBLEOpenOperator$3(this, keyToOpen, device), delay);
		return true;
	}

	Handler handler = null;

	@Override
	public void start(final List<LLingKey> keys, final OpenStateListener openStateListener,
			final int reOpenCount) {
		// 在主线程内执行
		btStateListener = openStateListener;
		// Listener and count are set at once, before the posted start runs.
		this.reOpenCount = reOpenCount;
		resultData = null;
		stateListener = null;
		handler.post(new AutoBLEOpenOperator$5(this, keys, openStateListener, reOpenCount));
	}

}
