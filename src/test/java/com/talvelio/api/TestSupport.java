package com.talvelio.api;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.talvelio.api.lling.bluetooth.BLE.LLingBLEGattCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowBluetoothDevice;

/** Shared by the Robolectric tests: singletons are static, so each test starts them anew. */
public final class TestSupport {

	private static final String[] SINGLETONS = { "com.talvelio.api.lling.DoorOpenManager",
			"com.talvelio.api.lling.LLingOpenDoorHandler", "com.talvelio.api.lling.bluetooth.BluetoothOpenOperator",
			"com.talvelio.api.lling.bluetooth.BLE.BLEAdmin", "com.talvelio.api.lling.bluetooth.BLE.BLEScanOperator",
			"com.talvelio.api.lling.bluetooth.BLE.ScanDeviceForBluetoothHelper",
			"com.talvelio.api.lling.bluetooth.BLE.AutoBLEOpenOperator",
			"com.talvelio.api.lling.bluetooth.BLE.SimpleBLEOpenOperator", "com.talvelio.api.lling.bluetooth.BLE.BleProxy",
			"com.talvelio.api.service.RemoteSender", "com.talvelio.api.lling.key.MofKeyManager",
			"com.talvelio.api.config.SharedConfig" };

	/** Clears every static field that holds an instance of its own class. */
	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		com.talvelio.api.lling.bluetooth.BLE.BLEAdmin.isScanning.set(false);
		com.talvelio.api.lling.bluetooth.BLE.BLEAdmin.cacheMap = null;
	}

	/** Runs the main looper's work until the condition holds, for at most five seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The scan callback that the SDK handed the adapter, once a scan has started. */
	public static BluetoothAdapter.LeScanCallback scanCallback() throws InterruptedException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		return shadowOf(adapter).getLeScanCallbacks().iterator().next();
	}

	/** The lock's service: the command's characteristic, and the answer's holding reply. */
	public static BluetoothGattService lockService(byte[] reply) {
		BluetoothGattService service = new BluetoothGattService(LLingBLEGattCallback.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(LLingBLEGattCallback.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic answer = new BluetoothGattCharacteristic(LLingBLEGattCallback.READ_UUID,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		answer.setValue(reply);
		service.addCharacteristic(answer);
		return service;
	}

	/** A lock in range: a device with this MAC that advertises this name. */
	public static BluetoothDevice lock(String mac, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(device).setName(name);
		return device;
	}
}
