/*
 * Key subclass fixed at type 7, with no added state.
 */
package com.ralrelia.sdk.key;

/**
 * NB钥匙（类型7），按MAC匹配门锁
 */
public class NbKey extends LLingKey {

    public NbKey(String id, String sn, String name, String mac, String deviceCode) {
        super(7, id, sn, name, mac, deviceCode);
    }
}
