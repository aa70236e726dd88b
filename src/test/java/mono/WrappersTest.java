/*
 * Loads and initializes each named wrapper class, checking that it exists, that initialization
 * succeeds, and that it implements IGCUserPeer.
 */
package mono;

import static org.junit.Assert.assertTrue;

import mono.android.IGCUserPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrappersTest {

	private static final String[] WRAPPERS = { "mono.com.amap.api.fence.GeoFenceListenerImplementor",
			"mono.com.amap.api.location.AMapLocationListenerImplementor",
			"mono.com.talvelio.api.lling.ScanDeviceStateListenerImplementor",
			"mono.com.talvelio.api.lling.bluetooth.BLE.OnScanListenerImplementor", "selletix.ILocationListener",
			"selletix.MyLLingOpenDoorStateListener", "selletix.SplashScreen" };

	/** Loading a wrapper registers its __md_methods; a line that names no matching native method fails. */
	@Test
	public void everyWrapperRegistersItsNativeMethods() throws Exception {
		for (String name : WRAPPERS) {
			// With true, forName runs the static initializer, so any error thrown there ends the
			// test as a failure.
			Class<?> c = Class.forName(name, true, getClass().getClassLoader());
			// The class name is the assertion message, identifying which wrapper failed.
			assertTrue(name, IGCUserPeer.class.isAssignableFrom(c));
		}
	}
}
