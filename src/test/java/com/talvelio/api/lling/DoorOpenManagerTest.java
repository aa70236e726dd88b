/*
 * Checks that KeyLoader builds the right key class for every supported type from the new map
 * config and drops unreadable texts from the old list config. It also checks that startScan with
 * no config returns null and broadcasts one error action.
 */
package com.talvelio.api.lling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralrelia.core.manager.KeyManager;
import com.ralrelia.sdk.key.BtDualKey;
import com.ralrelia.sdk.key.BtKey;
import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.sdk.key.MofKey;
import com.ralrelia.sdk.key.NbKey;
import com.talvelio.api.TestSupport;
import com.talvelio.api.lling.utils.KeyLoader;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoorOpenManagerTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Clears the SDK's static instances so each test builds them against this test's
		// application.
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void keysOfEveryTypeLoadFromTheNewConfigAndRegister() {
		// Insertion order matters: the assertions below read keys by index as types 3 to 7.
		Map<String, String> texts = new LinkedHashMap<String, String>();
		texts.put("3,k3,sn3,Lock3,AA:00:00:00:00:03,dc3", "1003");
		texts.put("4,k4,sn4,Lock4,AA:00:00:00:00:04,dc4", "1004");
		texts.put("5,k5,sn5,Lock5,AA:00:00:00:00:05,dc5", "1005");
		texts.put("6,k6,sn6,Lock6,AA:00:00:00:00:06,dc6", "1006");
		texts.put("7,k7,sn7,Lock7,AA:00:00:00:00:07,dc7", "1007");
		List<LLingKey> keys = new KeyLoader(app).load(new LLingOpenDoorConfig(10, texts).getKeyAndLLingId(), true);

		// Types 3 and 6 both give BtKey; index i holds type i + 3.
		Class<?>[] classes = { BtKey.class, MofKey.class, BtDualKey.class, BtKey.class, NbKey.class };
		for (int i = 0; i < classes.length; i++) {
			LLingKey key = keys.get(i);
			int type = i + 3;
			assertSame(classes[i], key.getClass());
			assertEquals(type, key.getType());
			assertEquals("k" + type, key.getId());
			assertEquals("sn" + type, key.getSn());
			assertEquals("Lock" + type, key.getLockName());
			assertEquals("dc" + type, key.getDeviceCode());
			// register was true, so each key is in KeyManager under its lock MAC.
			assertSame(key, KeyManager.getInstance().getKey("AA:00:00:00:00:0" + type));
		}
		// Only the MOF key keeps its map value.
		assertEquals("1004", ((MofKey) keys.get(1)).getLLingId());
	}

	@Test
	public void unreadableTextsAreLeftOutOfTheOldConfig() {
		// Of five texts only the first and last survive: "garbage" has one field, type 9 is
		// unsupported, and "x" is not a number.
		LLingOpenDoorConfig config = new LLingOpenDoorConfig(10, Arrays.asList("7,n1,s1,Nb,BB:00:00:00:00:01,d1",
				"garbage", "9,x,s,N,BB:00:00:00:00:02,d", "x,y,s,N,BB:00:00:00:00:03,d", "3,b1,s2,Bt,BB:00:00:00:00:04,d2"));
		List<LLingKey> keys = new KeyLoader(app).load(config.getOpenKeys(), false);

		assertEquals(2, keys.size());
		assertEquals("n1", keys.get(0).getId());
		assertEquals("b1", keys.get(1).getId());
		// register was false, so the surviving Bt key's MAC is not in KeyManager.
		assertNull(KeyManager.getInstance().getKey("BB:00:00:00:00:04"));
	}

	@Test
	public void startScanWithoutConfigBroadcastsAndReturnsNull() {
		// No config means no keys: startScan returns null and sends exactly one broadcast.
		assertNull(DoorOpenManager.getInstance(app).startScan(null, null, 1000));

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("doorling.droid.act.LLING_KEYS_NOFOUND_VERIFY_ERROR", sent.get(0).getAction());
	}
}
