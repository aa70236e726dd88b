/*
 * Key subclass that fixes the type at 5 and adds no state.
 */
package com.ralrelia.sdk.key;

/**
 * 双模蓝牙钥匙（类型5）
 */
public class BtDualKey extends LLingKey {

    public BtDualKey(String id, String sn, String name, String mac, String deviceCode) {
        super(5, id, sn, name, mac, deviceCode);
    }
}
