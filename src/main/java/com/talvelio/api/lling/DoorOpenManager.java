/*
 * Picks a scanner for a door-open request and runs it over the keys loaded from the request's
 * config. startScan checks the config, loads keys into keyList, checks the coarse location
 * permission on Android 6.0 and later, and checks the operator type. scanWithType then asks
 * getScanner for an operator and calls its scanDevice with keyList. getScanner sends type 10 to
 * the Bluetooth LE helper, type 12 to that helper or to the factory operator depending on stored
 * usage counts, and other types to the factory operator. Without usable BLE it uses the factory
 * operator for every type.
 */
package com.talvelio.api.lling;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.talvelio.api.config.SharedConfig;
import com.talvelio.api.lling.bluetooth.BLE.ScanDeviceForBluetoothHelper;
import com.talvelio.api.lling.scan.ScanOperatorFactory;
import com.talvelio.api.lling.utils.AppUtils;
import com.talvelio.api.lling.utils.KeyLoader;
import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.lling.utils.SystemInfo;
import com.ralrelia.sdk.key.LLingKey;

import java.util.List;
import java.util.Map;

/**
 * 开门管理
 */
public class DoorOpenManager {

	private static DoorOpenManager instance = null;
	private Context context = null;
	private ScanDeviceStateListener stateListener = null;
	private String actPrefix = null;
	private boolean bleSupported = false;
	private KeyLoader keyLoader = null;
	private String usageCountKey = "KEY_OD_CNT";
	private List<LLingKey> keyList = null;

	public DoorOpenManager(Context context) {

		if (context == null) {
			throw new NullPointerException("function initConf for params:Context is null!");
		}
		this.context = context;
		if (null == stateListener) {
			stateListener = new DefaultScanStateListener(this);
		}
		actPrefix = AppUtils.getPackageName(context);
		keyLoader = new KeyLoader(context);
		bleSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		// Overwrites the value from the line above with the stricter check, which also rules out
		// the listed Samsung releases.
		bleSupported = isBleSupported();
		configStore = SharedConfig.getInstance(context);
	}

	/**
	 * Double-checked lazy creation; the context matters only on the first call, and a null context
	 * before any instance exists returns null.
	 */
	public static DoorOpenManager getInstance(Context context) {
		if (instance == null && context != null) {
			synchronized (DoorOpenManager.class) {
				if (instance == null && context != null) {
					instance = new DoorOpenManager(context);
				}
			}
		}
		return instance;
	}

	private Map<String, String> scanWithType(int operatorType, int requestType) {
		// keyList must already be set by startScan; the scanner's map is returned unchanged.
		return getScanner(operatorType).scanDevice(keyList, operatorType, stateListener, requestType);
	}

	private boolean isSupportedType(int operatorType) {
		boolean isSupported = false;
		switch (operatorType) {
		case 10:
		case 11:
		case 12:
			isSupported = true;
			break;
		}
		return isSupported;
	}

	// 根据操作子类型，获取对应的扫描器
	private ScanOperator getScanner(int operatorType) {
		ScanOperator operator = null;
		if (bleSupported) {// 当前手机支持BLE蓝牙
			switch (operatorType) {
			case 10:
				// 默认蓝牙
				operator = ScanDeviceForBluetoothHelper.getSingle(context);
				break;
			case 12: {
				boolean canusage = isUsageAllowed();
				if (canusage) {
					operator = ScanDeviceForBluetoothHelper.getSingle(context);
				} else {
					operator = ScanOperatorFactory.getOperator(context);
				}
				break;
			}
			default:
				operator = ScanOperatorFactory.getOperator(context);
				break;
			}
		} else {
			operator = ScanOperatorFactory.getOperator(context);
		}
		return operator;
	}

	// 判断是否支持ble蓝牙
	private boolean isBleSupported() {
		boolean flag = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		flag = flag && isBleUsable();
		return flag;
	}

	// 判断当前手机的蓝牙是否为可用状态
	private boolean isBleUsable() {
		String sysVersion = SystemInfo.getSysVersion();
		String sysBrand = SystemInfo.getSysBrand();
		// False only when the brand trims to samsung and the version is exactly 4.1.2, 4.2.1 or
		// 4.2.2; an empty brand or version counts as usable.
		return TextUtils.isEmpty(sysBrand) || !sysBrand.trim().equals("samsung") || TextUtils.isEmpty(sysVersion)
				|| !"4.1.2".equals(sysVersion) && !"4.2.2".equals(sysVersion) && !"4.2.1".equals(sysVersion);
	}

	private SharedConfig configStore = null;

	private boolean isUsageAllowed() {
		// Reads KEY_OD_CNT11 and KEY_OD_CNT10. Usage is allowed when both counts are at most 50,
		// or when count 11 exceeds count 10 by no more than 50. For example, 60 and 20 differ by
		// 40, so usage is allowed; 60 and 5 differ by 55, so it is not.
		int wifiUsedCount = configStore.getInt(usageCountKey + 11, 0);
		int bleUsedCount = configStore.getInt(usageCountKey + 10, 0);
		boolean canusage = false;
		Logger.log("wifiUsedCount=" + wifiUsedCount + "," + "bleUsedCount=" + bleUsedCount);
		if ((wifiUsedCount <= 50 && bleUsedCount <= 50) || wifiUsedCount - bleUsedCount <= 50) {
			canusage = true;
		}
		return canusage;
	}

	/**
	 * 开始扫描
	 *
	 * @param conf
	 *            开门配置
	 * @param stateListener
	 *            扫描监听器
	 * @param runMode
	 *            扫描运行模式
	 * @return 扫描结果
	 */
	public Map<String, String> startScan(LLingOpenDoorConfig conf, ScanDeviceStateListener stateListener,
			int runMode) {
		String sysVersion = SystemInfo.getSysVersion();
		String sysModel = SystemInfo.getSysModel();
		String sysBrand = SystemInfo.getSysBrand();
		Logger.log("sysVersion:" + sysVersion);
		Logger.log("sysModel:" + sysModel);
		Logger.log("sysBrand:" + sysBrand);
		// Stored before the null check, so even a null conf replaces the previous listener and
		// config.
		this.scanListener = stateListener;
		this.openDoorConfig = conf;

		if (null == conf) {
			AppUtils.sendAction(context, actPrefix + ".act.LLING_KEYS_NOFOUND_VERIFY_ERROR", null);
			return null;
		}

		List<LLingKey> keys = null;
		if (null != conf.getKeyAndLLingId()) {
			Logger.log("加载新配置");
			keys = keyLoader.load(conf.getKeyAndLLingId(), true);
		} else {
			Logger.log("加载旧配置");
			keys = keyLoader.load(conf.getOpenKeys(), true);
		}
		this.keyList = keys;

		// 判断当前设备所处的SDK版本
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, AppUtils.getPackageName(context)) != PackageManager.PERMISSION_GRANTED) {

				// Reported through the field, which holds the default listener from the
				// constructor, not through the stateListener parameter; code 6 means the coarse
				// location permission is missing.
				this.stateListener.onScanFaild(6, openDoorConfig.getType(),
						null, null, null);
				Logger.log("SCAN", "check permission faild:6");
				return null;
			}
		}

		if (!isSupportedType(conf.getType())) {
			AppUtils.sendAction(context, actPrefix + ".act.OPEN_NOFOUND_OPERATOR_ERROR", null);
			return null;
		}

		return scanWithType(conf.getType(), runMode);

	}

	ScanDeviceStateListener scanListener = null;
	LLingOpenDoorConfig openDoorConfig = null;
	Boolean scanRunning = false;

	/**
	 * 取消扫描
	 */
	public void cancelScan() {
		// Type 10 resolves to the BLE helper when BLE is usable and to the factory operator
		// otherwise, so the operator that a type 10 scan would use is the one cancelled.
		getScanner(10).cancel();
	}

}
