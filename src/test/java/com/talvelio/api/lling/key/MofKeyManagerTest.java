/*
 * Tests MofKeyManager.sendKey and RemoteSender against a DoorCloudServer started locally for each
 * test, using Robolectric's application context. setUp resets the singletons, starts the server,
 * stores its URL in SharedConfig and loads two keys. Each test then calls sendKey or send and
 * reads the result from the callback or from the server's record list. tearDown stops the server,
 * so every test gets a fresh one.
 */
package com.talvelio.api.lling.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvelio.api.TestSupport;
import com.talvelio.api.config.SharedConfig;
import com.talvelio.api.lling.exception.LLingException;
import com.talvelio.api.lling.utils.AppUtils;
import com.talvelio.api.lling.utils.KeyLoader;
import com.talvelio.api.service.RemoteSender;
import com.talvelio.cloud.DoorCloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MofKeyManagerTest {
	private static final String MAC = "AA:BB:CC:DD:EE:01";
	private static final String BT_MAC = "AA:BB:CC:DD:EE:02";
	private Context ctx;
	private DoorCloudServer cloud;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		ctx = RuntimeEnvironment.getApplication();
		cloud = new DoorCloudServer();
		// Port 0 lets the system pick a free port; getPort then reads the bound one for the URL
		// below.
		cloud.start(0);
		// Stored before any test calls sendKey or send, which reach this server through this URL.
		SharedConfig.getInstance(ctx).putString(RemoteSender.KEY_SERVER_URL, "http://127.0.0.1:" + cloud.getPort());
		Map<String, String> keys = new HashMap<String, String>();
		// "L1" is the id that sendKeyToKnownLockSucceeds registers for MAC, while
		// sendKeyRefusedByServerFails registers "other" to get a refusal.
		keys.put("4,1,sn1,门1," + MAC + ",code1", "L1");
		keys.put("3,2,sn2,门2," + BT_MAC + ",code2", null);
		new KeyLoader(ctx).load(keys, true);
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	// 下发并等待回调，返回 "ok mac" 或 "failed mac msg"
	private String sendKey() throws Exception {
		// A count of one releases the wait on whichever callback fires first; the array lets the
		// anonymous class hand its text back.
		final CountDownLatch latch = new CountDownLatch(1);
		final String[] heard = new String[1];
		MofKeyManager.getInstance(ctx).sendKey(MAC, new KeyCallback() {
			public void onSuccess(String mac) {
				heard[0] = "ok " + mac;
				latch.countDown();
			}

			public void onFailed(String mac, String msg) {
				heard[0] = "failed " + mac + " " + msg;
				latch.countDown();
			}
		});
		// If no callback arrives within 5 s, await returns false and the test fails instead of
		// hanging.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		return heard[0];
	}

	@Test
	public void sendKeyToKnownLockSucceeds() throws Exception {
		cloud.addLock(MAC, "L1");
		assertEquals("ok " + MAC, sendKey());
	}

	@Test
	public void sendKeyRefusedByServerFails() throws Exception {
		cloud.addLock(MAC, "other");
		assertEquals("failed " + MAC + " unknown lock", sendKey());
	}

	@Test(expected = LLingException.class)
	public void sendKeyOfNonMofKeyThrows() {
		// Passes only if sendKey throws LLingException for BT_MAC; the callback is null because no
		// reply is expected.
		MofKeyManager.getInstance(ctx).sendKey(BT_MAC, null);
	}

	@Test
	public void openRecordReachesServer() throws Exception {
		RemoteSender.getInstance(ctx).send(AppUtils.buildRecord(MAC, 1, 1));
		// The record arrives asynchronously, so this polls up to 50 times at 100 ms, about 5 s,
		// and stops once one is stored.
		for (int i = 0; i < 50 && cloud.getRecords().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// If nothing arrived in time, get(0) throws and fails the test.
		JSONObject record = new JSONObject(cloud.getRecords().get(0));
		assertEquals(MAC, record.getString("mac"));
		assertEquals(1, record.getInt("result"));
	}
}
