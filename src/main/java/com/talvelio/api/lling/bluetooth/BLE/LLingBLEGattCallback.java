/*
 * Runs one fixed chain per connection: connected, then service discovery, then a write of
 * getWriteData to WRITE_UUID, then a read of READ_UUID. Each step is started from the previous
 * step's callback. Every outcome goes to the listener: state changes, plus write failures at step
 * 1 or 2 and read failures at step 3. Any failure ends the chain with no retry. Subclasses change
 * only the bytes written, by overriding getWriteData.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.talvelio.api.lling.utils.SpUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * 连接门锁、发现门锁服务、写入指令、读取门锁应答，每一步经监听器回报。
 * 写、读失败的 step：1 查找服务，2 写入指令，3 读取应答。
 */
@SuppressWarnings("deprecation")
public class LLingBLEGattCallback extends BluetoothGattCallback {
	// 门锁服务及其写、读特征
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID READ_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	/**
	 * Command bytes shared with subclasses. This class writes them unchanged.
	 */
	final byte[] cmd;

	private final OnStateChangeListener listener;

	public LLingBLEGattCallback(byte[] cmd, OnStateChangeListener listener) {
		this.cmd = cmd;
		this.listener = listener;
	}

	public interface OnStateChangeListener {
		void onStateChange(BluetoothDevice device, int state);

		void onReceiveData(BluetoothDevice device, byte[] data, UUID uuid);

		void onWriteSuccess(BluetoothDevice device, byte[] data, UUID uuid);

		void onWriteFaild(BluetoothDevice device, UUID uuid, int reason, int step);

		void onReadSuccess(BluetoothDevice device, byte[] data, UUID uuid);

		void onReadFaild(BluetoothDevice device, UUID uuid, int reason, int step);
	}

	// 写入门锁的数据
	protected byte[] getWriteData() {
		return cmd;
	}

	// 指令后接包装器保存在 "sn" 中的钥匙SN
	static byte[] withSn(byte[] cmd, Context context) {
		// The SN is read at call time from the SpUtils store named sn. For example, the 3-byte
		// open command followed by SN0002 gives 9 bytes.
		byte[] sn = SpUtils.getInstance(context, "sn").get().getBytes(StandardCharsets.UTF_8);
		// copyOf pads with zero bytes up to the new length, and arraycopy then overwrites those
		// bytes with the SN.
		byte[] data = Arrays.copyOf(cmd, cmd.length + sn.length);
		System.arraycopy(sn, 0, data, cmd.length, sn.length);
		return data;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// Connection success is reported before discovery starts, so the listener sees it
			// ahead of any write result.
			listener.onStateChange(gatt.getDevice(), BLEAdmin.STATE_CONNECT_SUCCESS);
			// Discovery drives everything that follows, because its callback performs the write.
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// 出错断开为连接失败，正常断开为断开
			listener.onStateChange(gatt.getDevice(),
					status == BluetoothGatt.GATT_SUCCESS ? BLEAdmin.STATE_DISCONNECT : BLEAdmin.STATE_CONN_FAILD);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothGattService service = gatt.getService(SERVICE_UUID);
		// A lock without the service gets a step-1 write failure, and nothing is written. This
		// callback does not disconnect.
		if (service == null) {
			listener.onWriteFaild(gatt.getDevice(), SERVICE_UUID, BluetoothGatt.GATT_FAILURE, 1);
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_UUID);
		// getWriteData is called now, at write time, so subclasses read their SN at this point.
		characteristic.setValue(getWriteData());
		// A false return means the write was never started, so the step-2 failure is reported here
		// directly.
		if (!gatt.writeCharacteristic(characteristic)) {
			listener.onWriteFaild(gatt.getDevice(), WRITE_UUID, BluetoothGatt.GATT_FAILURE, 2);
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// A failed write passes the GATT status through as the reason, with step 2, and no read is
		// attempted.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			listener.onWriteFaild(gatt.getDevice(), characteristic.getUuid(), status, 2);
			return;
		}
		listener.onWriteSuccess(gatt.getDevice(), characteristic.getValue(), characteristic.getUuid());
		// 读取门锁应答；门锁没有应答特征时为读取失败
		BluetoothGattCharacteristic answer = gatt.getService(SERVICE_UUID).getCharacteristic(READ_UUID);
		// A missing read characteristic and a read that cannot start both go through readFaild.
		if (answer == null || !gatt.readCharacteristic(answer)) {
			readFaild(gatt.getDevice(), BluetoothGatt.GATT_FAILURE);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		BluetoothDevice device = gatt.getDevice();
		if (status != BluetoothGatt.GATT_SUCCESS) {
			readFaild(device, status);
			return;
		}
		// The order is raw data, then read success, then the state change, so a listener that ends
		// the open on the state change has already seen the data.
		listener.onReceiveData(device, characteristic.getValue(), characteristic.getUuid());
		listener.onReadSuccess(device, characteristic.getValue(), characteristic.getUuid());
		listener.onStateChange(device, BLEAdmin.STATE_READ_SUCCESS);
	}

	/**
	 * Single path for every step-3 failure: onReadFaild, then STATE_READ_FAILD, whether the read
	 * could not start or came back with an error status.
	 */
	private void readFaild(BluetoothDevice device, int reason) {
		listener.onReadFaild(device, READ_UUID, reason, 3);
		listener.onStateChange(device, BLEAdmin.STATE_READ_FAILD);
	}
}
