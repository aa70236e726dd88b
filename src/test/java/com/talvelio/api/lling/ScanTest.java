/*
 * Runs DoorOpenManager.startScan against Robolectric's shadow adapter. Tests capture the LE scan
 * callback, feed it fake sightings and record listener events as strings. They check which
 * configured locks are reported, completion and failure codes, BLEAdmin.cacheMap contents, the
 * Bluetooth-off, missing-permission and replaced-scan paths, cancelScan, and BLEAdmin's general
 * scan.
 */
package com.talvelio.api.lling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.talvelio.api.TestSupport;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;
import com.talvelio.api.lling.bluetooth.BLE.OnScanListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * A Bluetooth key (type 3) and an NB key (type 7); their MACs and lock names are what the fake
	 * devices below advertise.
	 */
	private static final String BT_TEXT = "3,bt1,snBt,LockA,AA:00:00:00:00:01,dc1";
	private static final String NB_TEXT = "7,nb1,snNb,LockNb,AA:00:00:00:00:02,dc2";

	private Application app;
	private BluetoothAdapter adapter;
	private final List<String> events = new ArrayList<String>();
	private final ScanDeviceStateListener listener = new ScanDeviceStateListener() {
		@Override
		public void onFoundDevice(String id, String sn, int rssi, int type) {
			events.add("found " + id + " " + sn + " " + rssi + " " + type);
		}

		@Override
		public void onScanComplete(int type) {
			events.add("complete " + type);
		}

		@Override
		public void onScanFaild(int code, int type, String id, String sn, String msg) {
			events.add("faild " + code + " " + type);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The enabled adapter and the LE feature let the SDK's scan start.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	private LLingOpenDoorConfig config(int type, String... texts) {
		Map<String, String> keys = new LinkedHashMap<String, String>();
		for (String text : texts) {
			keys.put(text, "1");
		}
		return new LLingOpenDoorConfig(type, keys);
	}

	private Map<String, String> scan(int type, int scanTime, String... texts) {
		Map<String, String> found = DoorOpenManager.getInstance(app).startScan(config(type, texts), listener, scanTime);
		// Runs the work startScan posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return found;
	}

	@Test
	public void twoLocksInRangeAreReportedCachedAndComplete() throws Exception {
		scan(10, 300, BT_TEXT, NB_TEXT);
		BluetoothAdapter.LeScanCallback callback = TestSupport.scanCallback();
		BluetoothDevice btLock = TestSupport.lock("AA:00:00:00:00:01", "LockA");
		callback.onLeScan(btLock, -50, new byte[0]);
		callback.onLeScan(TestSupport.lock("AA:00:00:00:00:02", "LockNb"), -60, new byte[0]);
		// A stranger matching neither key is ignored.
		callback.onLeScan(TestSupport.lock("AA:00:00:00:00:09", "Other"), -40, new byte[0]);
		// A second sighting of LockA adds no event, so exactly three are expected.
		callback.onLeScan(btLock, -55, new byte[0]);
		TestSupport.await(() -> events.size() == 3);

		// The reported type is the config's 10, with the first sighting's rssi.
		assertEquals("found bt1 snBt -50 10", events.get(0));
		assertTrue(events.get(1).startsWith("found nb1 snNb "));
		assertEquals("complete 10", events.get(2));
		// The cache maps key id to the key, now holding the device actually seen.
		assertSame(btLock, BLEAdmin.cacheMap.get("bt1").getDevice());
		assertEquals("AA:00:00:00:00:02", BLEAdmin.cacheMap.get("nb1").getDevice().getAddress());
	}

	@Test
	public void noLockInRangeFailsWith8() throws Exception {
		scan(10, 200, BT_TEXT);
		// Only a device with another MAC and a near name is seen before the 200 ms end, so the
		// scan fails with 8 and nothing is found.
		TestSupport.scanCallback().onLeScan(TestSupport.lock("AA:00:00:00:00:09", "LockA2"), -40, new byte[0]);
		TestSupport.await(() -> !events.isEmpty());
		assertEquals("[faild 8 10]", events.toString());
	}

	@Test
	public void scanStartsOnceBluetoothReportsOn() throws Exception {
		shadowOf(adapter).setEnabled(false);
		scan(10, 200, BT_TEXT);
		// With Bluetooth off, no scan callback is registered even after 100 ms.
		Thread.sleep(100);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		shadowOf(adapter).setEnabled(true);
		// The state-change broadcast makes the pending scan start.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.scanCallback().onLeScan(TestSupport.lock("AA:00:00:00:00:01", "LockA"), -50, new byte[0]);
		TestSupport.await(() -> events.size() == 2);
		assertEquals("complete 10", events.get(1));
	}

	@Test
	public void aNewScanEndsOnItsOwnTimerNotTheOldOne() throws Exception {
		scan(10, 200, BT_TEXT);
		scan(10, 5000, BT_TEXT);
		// 500 ms passes the first scan's 200 ms timer; no event shows it did not end the second
		// scan.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.toString(), events.isEmpty());
		DoorOpenManager.getInstance(app).cancelScan();
		// Cancelling with nothing found reports failure 8 once, and the replaced scan added no
		// event.
		assertEquals("[faild 8 10]", events.toString());
	}

	@Test
	public void missingLocationPermissionFailsWith6() throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Requesting only BLUETOOTH leaves location permission out, so startScan returns null and
		// reports 6.
		info.requestedPermissions = new String[] { Manifest.permission.BLUETOOTH };
		assertEquals(null, scan(10, 200, BT_TEXT));
		assertEquals("[faild 6 10]", events.toString());
	}

	@Test
	public void type12TakesTheBleScannerAndCancelEndsTheScan() throws Exception {
		scan(12, 10000, BT_TEXT);
		TestSupport.scanCallback().onLeScan(TestSupport.lock("AA:00:00:00:00:01", "LockA"), -50, new byte[0]);
		DoorOpenManager.getInstance(app).cancelScan();
		// Config type 12 still reports type 10, and cancel after a sighting completes rather than
		// fails.
		assertEquals("[found bt1 snBt -50 10, complete 10]", events.toString());
	}

	@Test
	public void generalScanReportsWhatItSaw() throws Exception {
		final List<HashMap> finished = new ArrayList<HashMap>();
		BLEAdmin admin = BLEAdmin.getINSTANCE(app);
		// BLEAdmin's own scan, outside DoorOpenManager, reports a map of MAC to advertised name.
		admin.startLeScan(admin.getLeScanCallback(new OnScanListener() {
			@Override
			public void onScanFinished(HashMap devices) {
				finished.add(devices);
			}
		}));
		BluetoothAdapter.LeScanCallback callback = TestSupport.scanCallback();
		callback.onLeScan(TestSupport.lock("AA:00:00:00:00:05", "Door5"), -40, new byte[0]);
		callback.onLeScan(TestSupport.lock("AA:00:00:00:00:06", "Door6"), -70, new byte[0]);
		// Real time must pass before the scan's end is posted; await then runs the looper until
		// the listener fires.
		Thread.sleep(3000);
		TestSupport.await(() -> !finished.isEmpty());
		assertEquals("Door5", finished.get(0).get("AA:00:00:00:00:05"));
		assertEquals(2, finished.get(0).size());
	}
}
