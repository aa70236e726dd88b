/*
 * Opens a known lock over Bluetooth LE through one shared instance. start turns Bluetooth on and
 * scans for 10 s for a key matched by device name. It then connects to the found lock, writes the
 * open command and retries when the connection fails. Every step is posted to a handler on the
 * main looper, so found, connection and timeout callbacks from other threads run in order with
 * each other and with cancel. onSuccess and onFaild report to the OpenStateListener, send a record
 * through RemoteSender, then cancel, which stops the scan, releases the connection and drops
 * queued tasks.
 */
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
import com.ralrelia.sdk.key.MofKey;
import com.ralrelia.sdk.key.NbKey;

import java.util.List;

// 已知设备的自动连接开门操作器
public class AutoBLEOpenOperator extends BLEOpenOperator {
	private static AutoBLEOpenOperator instance = null;
	/**
	 * This operator has its own BLEAdmin, built with new rather than through BLEAdmin.getINSTANCE.
	 */
	BLEAdmin admin = null;
	private OpenStateListener btStateListener = null;
	NearPriorScanCallBack.OnNearPriorOnFoundListener nearPriorOnFoundListener = null;
	BluetoothDevice targetBLEDevice;

	private AutoBLEOpenOperator(Context context) {
		
		super(context);
		admin = new BLEAdmin(context);
		handler = new Handler(context.getMainLooper());
		this.nearPriorOnFoundListener = new NearPriorFoundListener(this);
	}

	byte[] resultData = null;

	// 在主线程内执行取消操作
	@Override
	public void cancel() {
		Logger.log("蓝牙被cancel");
		// Posted rather than run inline, so it runs after tasks already queued; CancelTask then
		// removes whatever is still pending, such as a delayed OpenDoorTask.
		handler.post(new CancelTask(this));
	}

	// 只进行一次开门的尝试，在主线程执行
	public boolean doOpenDoor(LLingKey keyToOpen, BluetoothDevice device, int delay) {
		beginTime = System.currentTimeMillis();
		// reOpenCount holds the allowed attempts plus one. With 6, calls pass at 6, 5, 4, 3 and 2,
		// which gives five attempts; at 1 this returns false and the caller reports failure. The
		// log shows how many attempts remain after this one.
		if (reOpenCount <= 1) {
			return false;
		}

		reOpenCount--;
		Logger.log("重连剩余" + (reOpenCount - 1) + "次");
		Logger.log("已延时");
		handler.postDelayed(new OpenDoorTask(this, keyToOpen, device), delay);
		return true;
	}

	private long beginTime;

	final void onSuccess(LLingKey keyToOpen) {
		// 成功开门
		if (null != btStateListener) {
			btStateListener.onOpenSuccess(keyToOpen.getLockName(), keyToOpen.getLockMac(), 1);
			// The record is sent only when a listener is set; cancel below runs either way.
			RemoteSender.getInstance(context)
					.send(AppUtils.buildRecord(keyToOpen.getLockMac(), 1, 1));
		}
		cancel();
	}

	final void onFaild(int code, LLingKey keyToOpen, String errorMsg) {
		if (null != btStateListener) {
			String lockname = null;
			String lockmac = null;
			// keyToOpen is null for the Bluetooth-open failures 8 and 9 from StartTask, so name
			// and mac stay null and no record is sent.
			if (keyToOpen != null) {
				lockname = keyToOpen.getLockName();
				lockmac = keyToOpen.getLockMac();
			}
			btStateListener.onOpenFaild(code, 1, lockname, lockmac, errorMsg);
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
					stateListener = new ConnectStateListener(this, keyToOpen);
				}
			}
		}
		return stateListener;
	}

	final boolean tryOpenBT(OnBTOpenStateListener btOpenCallback) {
		// True when Bluetooth is already on, in which case the callback has already run, or when
		// the enable request went through; false with no adapter or a refused request.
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
		handler.postDelayed(new OpenDoorTask(this, keyToOpen, device), delay);
		return true;
	}

	Handler handler = null;

	@Override
	public void start(final List<LLingKey> keys, final OpenStateListener openStateListener,
			final int reOpenCount) {
		// 在主线程内执行
		btStateListener = openStateListener;
		this.reOpenCount = reOpenCount;
		resultData = null;
		// Clearing stateListener makes the next OpenDoorTask build a ConnectStateListener for the
		// key found in this run.
		stateListener = null;
		handler.post(new StartTask(this, keys));
	}

	// 扫描监听：找到后回报并连接开门；扫描回调来自其他线程，转到操作器的 handler
	static class NearPriorFoundListener implements NearPriorScanCallBack.OnNearPriorOnFoundListener {
		private final AutoBLEOpenOperator op;

		NearPriorFoundListener(AutoBLEOpenOperator op) {
			this.op = op;
		}

		@Override
		public void onFound(final LLingKey key) {
			// Posted so found handling runs on the main looper; the delay of 0 in doOpenDoor still
			// queues behind tasks already posted.
			op.handler.post(() -> {
				op.onFound(key);
				op.doOpenDoor(key, key.getDevice(), 0);
			});
		}

		@Override
		public void onFailed(final int code, final LLingKey key, final String msg) {
			op.handler.post(() -> op.onFaild(code, key, msg));
		}
	}

	// 延时写入开门指令：MOF钥匙(4)、NB钥匙(7)附SN写入，其余直接写入
	static class OpenDoorTask implements Runnable {
		private final AutoBLEOpenOperator op;
		private final LLingKey key;
		private final BluetoothDevice device;

		OpenDoorTask(AutoBLEOpenOperator op, LLingKey key, BluetoothDevice device) {
			this.op = op;
			this.key = key;
			this.device = device;
		}

		@Override
		public void run() {
			OnBLEStateListener listener = op.getBLEStateListener(key);
			// Keys of type 4 and 7 are cast to their subclasses, so a key with either type must be
			// a MofKey or an NbKey.
			switch (key.getType()) {
			case 4:
				op.admin.writeMData(device, LLingCmdUtils.SEND_OPEN_DOOR, (MofKey) key, listener);
				break;
			case 7:
				op.admin.writeNBData(device, LLingCmdUtils.SEND_OPEN_DOOR, (NbKey) key, listener);
				break;
			default:
				op.admin.writeData(device, LLingCmdUtils.SEND_OPEN_DOOR, listener);
				break;
			}
		}
	}

	// 连接监听：读到门锁应答即成功；连接失败时在次数内重连，否则失败（3）。超时来自计时器线程，转到 handler
	static class ConnectStateListener extends OnBLEStateListener {
		private final AutoBLEOpenOperator op;
		private final LLingKey key;

		ConnectStateListener(AutoBLEOpenOperator op, LLingKey key) {
			this.op = op;
			this.key = key;
		}

		@Override
		public void onStateChange(final BluetoothDevice device, int state) {
			switch (state) {
			case BLEAdmin.STATE_READ_SUCCESS:
				// Other states are ignored here, because BLEAdmin's wrapper already stops or
				// restarts its timeout for them.
				op.handler.post(() -> op.onSuccess(key));
				break;
			case BLEAdmin.STATE_CONN_FAILD:
				op.handler.post(() -> {
					// Retries the same device after 500 ms while doOpenDoor still has attempts;
					// the listener is kept, so it stays bound to the first key.
					if (!op.doOpenDoor(key, device, 500)) {
						op.onFaild(BLEAdmin.STATE_CONN_FAILD, key, "连接门锁失败");
					}
				});
				break;
			}
		}
	}

	// 开始：打开蓝牙后按名扫描 10 秒；蓝牙打开失败 9，打开请求被拒 8。监听器与次数已由 start 设好
	static class StartTask implements Runnable {
		private final AutoBLEOpenOperator op;
		private final List<LLingKey> keys;

		StartTask(AutoBLEOpenOperator op, List<LLingKey> keys) {
			this.op = op;
			this.keys = keys;
		}

		@Override
		public void run() {
			boolean requested = op.tryOpenBT(new BLEAdmin.OnBTOpenStateListener() {
				@Override
				public void onOpenSuccess() {
					// Runs a 10000 ms scan matched by device name; found and failed results arrive
					// through nearPriorOnFoundListener.
					op.admin.startLEScan(keys, 10000, op.nearPriorOnFoundListener, BLEAdmin.TYPE_NAME);
				}

				@Override
				public void onOpenFaild(String errorMsg) {
					op.onFaild(9, null, "蓝牙打开失败");
				}
			});
			// False here means there is no adapter or the enable request was refused; a later
			// failure to turn on arrives as code 9 through the callback.
			if (!requested) {
				op.onFaild(8, null, "蓝牙打开失败");
			}
		}
	}

	// 取消：停止扫描，释放连接，清除 handler 上待执行的任务
	static class CancelTask implements Runnable {
		private final AutoBLEOpenOperator op;

		CancelTask(AutoBLEOpenOperator op) {
			this.op = op;
		}

		@Override
		public void run() {
			op.admin.stopLEScan();
			op.admin.release();
			// Passing null clears every callback and message on this handler, including retries
			// and found handling that have not yet run.
			op.handler.removeCallbacksAndMessages(null);
		}
	}
}
