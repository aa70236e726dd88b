/*
 * Drives the SDK end to end under Robolectric. Two key texts become LLingKey objects, and a
 * DeviceInfo plus those keys becomes printed QR data. Then a scan and an open each run against a
 * shadow device that carries the MAC and name written in the second key text. One AtomicBoolean is
 * set by the terminal callbacks, cleared between the two phases, and its getter is what
 * TestSupport.await is given. Within each phase the order matters: advertisements are fed to
 * TestSupport's scan callback by hand, the main looper is idled, and for the open the lock's
 * service is added before the connection is announced.
 */
package doorling.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.ralrelia.qr.encoding.QrDataBuilder;
import com.ralrelia.sdk.bean.DeviceInfo;
import com.ralrelia.sdk.key.LLingKey;
import com.talvelio.api.TestSupport;
import com.talvelio.api.lling.DoorOpenManager;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.OpenStateListener;
import com.talvelio.api.lling.ScanDeviceStateListener;
import com.talvelio.api.lling.bluetooth.BluetoothOpenOperator;
import com.talvelio.api.lling.utils.KeyLoader;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, played under Robolectric: QR data for a device with two keys, a scan for two keys
 * with one lock in range, and an open of that lock. Robolectric's Bluetooth shadows play the lock.
 * Run: mvn -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Enabled first, so everything that follows runs with the default adapter switched on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// LinkedHashMap keeps insertion order for whatever iterates it. Each value is what
		// LLingOpenDoorConfig's map form holds for its key text.
		Map<String, String> keyTexts = new LinkedHashMap<String, String>();
		keyTexts.put("3,door-1,SN0001,LLing-A,AA:BB:CC:00:00:01,101", "9001");
		keyTexts.put("3,door-2,SN0002,LLing-B,AA:BB:CC:00:00:02,202", "9002");
		List<LLingKey> keys = new KeyLoader(app).load(keyTexts, false);

		DeviceInfo device = new DeviceInfo();
		device.setIdentifyCode(20240001);
		device.setType(1);
		device.setBeginTime(System.currentTimeMillis());
		device.setTimeNum(60);
		device.setValidCount(3);
		device.setStoreyFrom(1);
		device.setStoreyTo(9);
		device.setEncryptKey("K3y-2024");
		// The QR payload is built from the bean above plus the two loaded keys. Fields left unset,
		// such as timeType and lockFlag, stay 0.
		System.out.println("QR data: " + new QrDataBuilder(device, keys, 2).getEncryptData());

		// The address and name match those written in the second key text, so only door-2's key
		// can correspond to this lock.
		BluetoothDevice lock = TestSupport.lock("AA:BB:CC:00:00:02", "LLing-B");
		final AtomicBoolean done = new AtomicBoolean();
		DoorOpenManager.getInstance(app).startScan(new LLingOpenDoorConfig(10, keyTexts), new ScanDeviceStateListener() {
			public void onFoundDevice(String id, String sn, int rssi, int type) {
				System.out.println("scan found " + id + " (" + sn + ") rssi " + rssi);
			}

			public void onScanComplete(int type) {
				System.out.println("scan complete");
				done.set(true);
			}

			public void onScanFaild(int code, int type, String id, String sn, String msg) {
				System.out.println("scan failed " + code + ": " + msg);
				done.set(true);
			}
		}, 500);
		// Runs work that startScan posted to the main looper before any advertisement is
		// delivered.
		shadowOf(Looper.getMainLooper()).idle();
		// Simulated advertisement from the lock, with RSSI -58 and an empty scan record.
		TestSupport.scanCallback().onLeScan(lock, -58, new byte[0]);
		TestSupport.await(done::get);

		// Cleared so that the wait after the open does not return at once on the scan's result.
		done.set(false);
		BluetoothOpenOperator.getInstance(app).open(keys, 8, new OpenStateListener() {
			public void onFoundDevice(String id, String sn, int type) {
				System.out.println("open found " + id + " (" + sn + ")");
			}

			public void onOpenSuccess(String id, String sn, int type) {
				System.out.println("door opened: " + id + " (" + sn + ")");
				done.set(true);
			}

			public void onOpenFaild(int code, int type, String id, String sn, String msg) {
				System.out.println("open failed " + code + ": " + msg);
				done.set(true);
			}
		});
		// The open runs its own scan, so the lock is advertised again.
		TestSupport.scanCallback().onLeScan(lock, -55, new byte[0]);
		// Idled after the advertisement, so that work the match posted to the main looper runs
		// before the GATT list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the first GATT opened on the shadow lock. With none opened, get(0) throws
		// IndexOutOfBoundsException.
		BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
		// Added before the connection is announced, because LLingBLEGattCallback starts discovery
		// on connect and reports a step-1 failure when its service is missing.
		shadowOf(gatt).addDiscoverableService(TestSupport.lockService(new byte[] { 1 }));
		shadowOf(gatt).notifyConnection(lock.getAddress());
		TestSupport.await(done::get);
		// Prints the last bytes written through the GATT, which is the data the lock would have
		// received.
		System.out.println("lock received command " + Arrays.toString(shadowOf(gatt).getLatestWrittenBytes()));
	}
}
