/*
 * Key subclass fixed at type 4 that also carries an llingId, returned exactly as given.
 */
package com.ralrelia.sdk.key;

/**
 * MOF钥匙（类型4），由服务器经llingId下发到门锁
 */
public class MofKey extends LLingKey {

    private final String llingId;

    public MofKey(String id, String sn, String name, String mac, String deviceCode, String llingId) {
        super(4, id, sn, name, mac, deviceCode);
        this.llingId = llingId;
    }

    public String getLLingId() {
        return llingId;
    }
}
