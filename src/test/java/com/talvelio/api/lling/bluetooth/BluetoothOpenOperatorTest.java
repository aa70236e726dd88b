/*
 * Exercises BLE door opening with Robolectric's shadow Bluetooth. Tests feed scan sightings, then
 * play the lock on its latest GATT connection by offering its service, fixing the write result and
 * reporting the connection. They assert the listener's event strings, the bytes written and
 * BLEAdmin.cacheMap. Covered: auto (type 1) and simple (type 8) opening, repeated write failure,
 * direct open of cached, scanned and unknown locks, advertising with Bluetooth off, and a lock
 * that never answers a write.
 */
package com.talvelio.api.lling.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralrelia.sdk.key.BtKey;
import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.sdk.key.MofKey;
import com.talvelio.api.TestSupport;
import com.talvelio.api.lling.DoorOpenManager;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorStateListener;
import com.talvelio.api.lling.ScanDeviceStateListener;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;
import com.talvelio.api.lling.bluetooth.BLE.BleProxy;
import com.talvelio.api.lling.bluetooth.BLE.LLingCmdUtils;
import com.talvelio.api.lling.bluetooth.BLE.OnBLEStateListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothOpenOperatorTest {
	private static final String MAC_B = "AA:00:00:00:00:02";

	private Application app;
	/**
	 * Two keys, but only LockB is ever in range.
	 */
	private final List<LLingKey> keys = new ArrayList<LLingKey>();
	private final BluetoothDevice lockB = TestSupport.lock(MAC_B, "LockB");
	private final List<String> events = new ArrayList<String>();
	/**
	 * Events record id, sn and type as the SDK reports them; connecting callbacks are ignored.
	 */
	private final LLingOpenDoorStateListener listener = new LLingOpenDoorStateListener() {
		@Override
		public void onFoundDevice(String id, String sn, int type) {
			events.add("found " + id + " " + sn + " " + type);
		}

		@Override
		public void onOpenSuccess(String id, String sn, int type) {
			events.add("success " + id + " " + sn + " " + type);
		}

		@Override
		public void onOpenFaild(int code, int type, String id, String sn, String msg) {
			events.add("faild " + code + " " + id + " " + sn);
		}

		@Override
		public void onConnectting(String id, String sn, int type) {
		}

		@Override
		public void onRunning() {
			events.add("running");
		}
	};

	@Before
	public void setUp() throws Exception {
		// Clears the static instances, including BLEAdmin.cacheMap, so tests do not see each
		// other's locks.
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		keys.add(new BtKey(3, "bt1", "sn1", "LockA", "AA:00:00:00:00:01", "dc1"));
		keys.add(new BtKey(3, "bt2", "sn2", "LockB", MAC_B, "dc2"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The lock answers the latest connection: it connects, offers its service and takes the write. */
	private static BluetoothGatt answer(BluetoothDevice lock, int writeResult, byte[] reply) {
		// Lets the connection request posted by the SDK run, so a GATT object exists to answer.
		idle();
		List<BluetoothGatt> gatts = shadowOf(lock).getBluetoothGatts();
		// The newest connection, since each retry opens another.
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		shadowOf(gatt).addDiscoverableService(TestSupport.lockService(reply));
		// Applies to writes on this connection only.
		shadowOf(gatt).setWriteCharacteristicResult(writeResult);
		// Reporting the connection lets the SDK go on to discovery and the write, which the idle
		// below runs.
		shadowOf(gatt).notifyConnection(lock.getAddress());
		idle();
		return gatt;
	}

	/** Opens with two keys while LockB (and a stranger) are in range. */
	private BluetoothGatt openWithLockB(int type, int writeResult) throws Exception {
		BluetoothOpenOperator.getInstance(app).open(keys, type, listener);
		BluetoothAdapter.LeScanCallback scan = TestSupport.scanCallback();
		// A stranger that matches neither key.
		scan.onLeScan(TestSupport.lock("AA:00:00:00:00:09", "Other"), -70, new byte[0]);
		scan.onLeScan(lockB, -50, new byte[0]);
		// The read characteristic holds {1} as the lock's reply.
		return answer(lockB, writeResult, new byte[] { 1 });
	}

	@Test
	public void autoOpenFindsConnectsWritesAndReportsTheAnswer() throws Exception {
		BluetoothGatt gatt = openWithLockB(1, BluetoothGatt.GATT_SUCCESS);
		// Auto open reports the lock's name and MAC as id and sn, type 1.
		assertEquals(Arrays.asList("found LockB " + MAC_B + " 1", "success LockB " + MAC_B + " 1"), events);
		assertArrayEquals(LLingCmdUtils.SEND_OPEN_DOOR, shadowOf(gatt).getLatestWrittenBytes());
		// Auto open caches the lock's device under key id bt2.
		assertEquals(lockB, BLEAdmin.cacheMap.get("bt2").getDevice());
	}

	@Test
	public void simpleOpenReportsSuccessOnWrite() throws Exception {
		BluetoothGatt gatt = openWithLockB(8, BluetoothGatt.GATT_SUCCESS);
		// Simple open (type 8) reports the key's own id and sn instead.
		assertEquals(Arrays.asList("found bt2 sn2 1", "success bt2 sn2 1"), events);
		assertArrayEquals(LLingCmdUtils.SEND_OPEN_DOOR, shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void failedWriteIsRetriedThenReported() throws Exception {
		openWithLockB(8, BluetoothGatt.GATT_FAILURE);
		// Answers each new connection with a failing write until a failure arrives, at most ten
		// rounds.
		for (int i = 0; i < 10 && events.size() < 2; i++) {
			answer(lockB, BluetoothGatt.GATT_FAILURE, null);
		}
		// open gives 6: the first connection and four retries
		assertEquals(5, shadowOf(lockB).getBluetoothGatts().size());
		// Repeated failed writes end in code 3, with no success.
		assertEquals(Arrays.asList("found bt2 sn2 1", "faild 3 bt2 sn2"), events);
	}

	@Test
	public void directOpenOfCachedLockConnectsWithoutScanning() throws Exception {
		// Reset left cacheMap null; creating BLEAdmin first gives the put below a map.
		BLEAdmin.getINSTANCE(app);
		LLingKey key = keys.get(1);
		key.setDevice(lockB);
		BLEAdmin.cacheMap.put("bt2", key);
		// Opens by key id from the cache, so only a connection is needed.
		BleProxy.getINSTANCE(app).doDirectOpen("bt2", "ev", listener);
		answer(lockB, BluetoothGatt.GATT_SUCCESS, new byte[] { 1 });
		assertEquals(Collections.singletonList("success LockB " + MAC_B + " 1"), events);
		// No LE scan was ever registered.
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void scannedLocksOpenOneAfterTheOtherEachWithItsOwnDoor() throws Exception {
		// startScan needs the LE feature.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Map<String, String> texts = new LinkedHashMap<String, String>();
		texts.put("3,east,SNE,Porta-East,44:00:00:00:00:01,1", "1");
		texts.put("3,west,SNW,Porta-West,44:00:00:00:00:02,2", "2");
		final List<String> scanned = new ArrayList<String>();
		DoorOpenManager.getInstance(app).startScan(new LLingOpenDoorConfig(10, texts), new ScanDeviceStateListener() {
			@Override
			public void onFoundDevice(String id, String sn, int rssi, int type) {
			}

			@Override
			public void onScanComplete(int type) {
				scanned.add("complete");
			}

			@Override
			public void onScanFaild(int code, int type, String id, String sn, String msg) {
			}
		}, 300);
		BluetoothDevice east = TestSupport.lock("44:00:00:00:00:01", "Porta-East");
		BluetoothDevice west = TestSupport.lock("44:00:00:00:00:02", "Porta-West");
		BluetoothAdapter.LeScanCallback scan = TestSupport.scanCallback();
		scan.onLeScan(west, -50, new byte[0]);
		scan.onLeScan(east, -60, new byte[0]);
		// Waits for completion so both locks are cached with their devices.
		TestSupport.await(() -> !scanned.isEmpty());

		BleProxy.getINSTANCE(app).doDirectOpen("west", "evt-1", listener);
		answer(west, BluetoothGatt.GATT_SUCCESS, new byte[] { 1 });
		// The second open must connect to east, not reuse west's connection.
		BleProxy.getINSTANCE(app).doDirectOpen("east", "evt-3", listener);
		answer(east, BluetoothGatt.GATT_SUCCESS, new byte[] { 1 });
		// Each success carries its own lock's name and MAC, in open order.
		assertEquals(Arrays.asList("success Porta-West 44:00:00:00:00:02 1", "success Porta-East 44:00:00:00:00:01 1"),
				events);
	}

	@Test
	public void advertisingStartsAtOnceOrOnceBluetoothIsOnAndStopsOnce() throws Exception {
		final List<String> heard = new ArrayList<String>();
		// Only a successful start is recorded.
		AdvertiseCallback callback = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				heard.add("started");
			}
		};
		AdvertiseSettings settings = new AdvertiseSettings.Builder().build();
		AdvertiseData data = new AdvertiseData.Builder().build();
		BLEAdmin admin = BLEAdmin.getINSTANCE(app);
		admin.startAdvertising(settings, data, data, callback);
		// With Bluetooth on, advertising starts at once.
		TestSupport.await(() -> heard.size() == 1);
		assertTrue(admin.stopAdvertising(callback));
		// A second stop of the same callback returns false.
		assertFalse(admin.stopAdvertising(callback));

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		admin.startAdvertising(settings, data, data, callback);
		// With Bluetooth off nothing starts, so still one start is heard.
		idle();
		assertEquals(1, heard.size());
		shadowOf(adapter).setEnabled(true);
		// The state-change broadcast starts the deferred advertising.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		TestSupport.await(() -> heard.size() == 2);
	}

	@Test
	public void directOpenOfUnknownLockScansAndFailsWith8WhenNoneInRange() throws Exception {
		// A key text as id: no cached lock matches, so the SDK scans for it.
		BleProxy.getINSTANCE(app).doDirectOpen("3,bt9,sn9,LockX,AA:00:00:00:00:07,dc9", "ev", listener);
		TestSupport.scanCallback();
		// Advances the looper's clock ten seconds, past the scan's end, without waiting in real
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Running is reported first, then failure 8 with null id and sn.
		assertEquals(Arrays.asList("running", "faild 8 null null"), events);
	}

	@Test
	public void writeMDataSendsSnAndTimesOutWhenTheLockNeverAnswers() throws Exception {
		// The timeout's state change may arrive off the test thread, hence the synchronized list
		// and the latch.
		final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
		final CountDownLatch failed = new CountDownLatch(1);
		BLEAdmin.getINSTANCE(app).writeMData(lockB, LLingCmdUtils.SEND_OPEN_DOOR,
				new MofKey("m1", "snM", "LockB", MAC_B, "dc", "l1"), new OnBLEStateListener() {
					@Override
					public void onStateChange(BluetoothDevice device, int state) {
						states.add(state);
						if (state == BLEAdmin.STATE_CONN_FAILD) {
							failed.countDown();
						}
					}
				});
		// The lock connects and offers its service but gives no reply.
		BluetoothGatt gatt = answer(lockB, BluetoothGatt.GATT_SUCCESS, null);
		// Waits up to eight real seconds for the SDK's timeout to report failure.
		assertTrue(failed.await(8, TimeUnit.SECONDS));
		// Connecting, connected, then failed, in that order and nothing else.
		assertEquals(Arrays.asList(BLEAdmin.STATE_CONNECTING, BLEAdmin.STATE_CONNECT_SUCCESS, BLEAdmin.STATE_CONN_FAILD),
				states);
		// Three fixed bytes, then the MOF key's SN "snM" as bytes.
		assertArrayEquals(new byte[] { (byte) 0xA5, 0x01, 0x5A, 's', 'n', 'M' }, shadowOf(gatt).getLatestWrittenBytes());
	}
}
