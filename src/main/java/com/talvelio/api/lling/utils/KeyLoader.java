/*
 * Turns comma-separated key texts into key objects. Both load forms pass each text through parse
 * and then add, which drops unreadable texts (parse logs why) and, when register is set, also puts
 * each key into KeyManager. Only the map form supplies an id, and only MOF keys use it.
 */
package com.talvelio.api.lling.utils;

import android.content.Context;

import com.ralrelia.core.manager.KeyManager;
import com.ralrelia.sdk.key.BtDualKey;
import com.ralrelia.sdk.key.BtKey;
import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.sdk.key.MofKey;
import com.ralrelia.sdk.key.NbKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 把钥匙文本转成钥匙。钥匙文本："类型,编号,SN,门锁名,门锁MAC,设备码"，
 * 类型 3、6 蓝牙，4 MOF，5 双模蓝牙，7 NB。无法解析的文本不加入结果。
 */
public class KeyLoader {

	private Context context;

	public KeyLoader(Context context) {
		this.context = context;
	}

	// 新配置：key 为钥匙文本，value 为 llingId
	public List<LLingKey> load(Map<String, String> keyAndLLingId, boolean register) {
		// Result order is the map's iteration order.
		List<LLingKey> keys = new ArrayList<LLingKey>();
		for (Map.Entry<String, String> entry : keyAndLLingId.entrySet()) {
			add(keys, parse(entry.getKey(), entry.getValue()), register);
		}
		return keys;
	}

	// 旧配置：钥匙文本列表
	public List<LLingKey> load(List<String> openKeys, boolean register) {
		List<LLingKey> keys = new ArrayList<LLingKey>();
		// A null list gives an empty result.
		if (openKeys != null) {
			for (String text : openKeys) {
				add(keys, parse(text, null), register);
			}
		}
		return keys;
	}

	private void add(List<LLingKey> keys, LLingKey key, boolean register) {
		if (key == null) {
			return;
		}
		keys.add(key);
		if (register) {
			KeyManager.getInstance().putKey(key);
		}
	}

	private LLingKey parse(String text, String llingId) {
		// The -1 limit keeps trailing empty fields, so "3,a,b,c,d," splits into six and passes; a
		// null text yields zero fields and is rejected.
		String[] f = text == null ? new String[0] : text.split(",", -1);
		if (f.length != 6) {
			Logger.logError("无法解析钥匙:" + text);
			return null;
		}
		int type;
		try {
			// Only the type field is trimmed.
			type = Integer.parseInt(f[0].trim());
		} catch (NumberFormatException e) {
			Logger.logError("无法解析钥匙类型:" + text);
			return null;
		}
		switch (type) {
		case 3:
		case 6:
			return new BtKey(type, f[1], f[2], f[3], f[4], f[5]);
		case 4:
			// From the list form llingId is null.
			return new MofKey(f[1], f[2], f[3], f[4], f[5], llingId);
		case 5:
			return new BtDualKey(f[1], f[2], f[3], f[4], f[5]);
		case 7:
			return new NbKey(f[1], f[2], f[3], f[4], f[5]);
		default:
			Logger.logError("不支持的钥匙类型:" + text);
			return null;
		}
	}
}
