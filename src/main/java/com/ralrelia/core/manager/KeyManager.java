/*
 * Process-wide registry of keys by lock MAC. A later key with the same MAC replaces the earlier
 * one, an unknown MAC gives null, and both methods synchronize on the single instance.
 */
package com.ralrelia.core.manager;

import com.ralrelia.sdk.key.LLingKey;

import java.util.HashMap;
import java.util.Map;

/**
 * 已加载钥匙的登记表，按门锁MAC查找
 */
public class KeyManager {
    private static final KeyManager instance = new KeyManager();
    private final Map<String, LLingKey> keys = new HashMap<String, LLingKey>();

    public static KeyManager getInstance() {
        return instance;
    }

    public synchronized void putKey(LLingKey key) {
        keys.put(key.getMac(), key);
    }

    public synchronized LLingKey getKey(String mac) {
        return keys.get(mac);
    }
}
