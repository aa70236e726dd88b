/*
 * Key subclass whose type comes from the caller; the constructor accepts any value.
 */
package com.ralrelia.sdk.key;

/**
 * 蓝牙钥匙（类型3、6）
 */
public class BtKey extends LLingKey {

    public BtKey(int type, String id, String sn, String name, String mac, String deviceCode) {
        super(type, id, sn, name, mac, deviceCode);
    }
}
