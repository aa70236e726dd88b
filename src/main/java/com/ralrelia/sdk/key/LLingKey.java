/*
 * Key record whose six constructor fields are final, plus one mutable field for the
 * BluetoothDevice a scan attaches. getKeyType, getLockName and getLockMac return the same fields
 * as getType, getName and getMac.
 */
package com.ralrelia.sdk.key;

import android.bluetooth.BluetoothDevice;

/**
 * 开门钥匙：类型、编号、SN、门锁广播名、门锁MAC、设备码，以及扫描到的蓝牙设备
 */
public class LLingKey {

    private final int type;
    private final String id;
    private final String sn;
    private final String name;
    private final String mac;
    private final String deviceCode;
    /**
     * Null until setDevice is called. NearPriorScanCallBack sets it on the matched key before
     * caching the key and reporting it.
     */
    private BluetoothDevice device;

    public LLingKey(int type, String id, String sn, String name, String mac, String deviceCode) {
        this.type = type;
        this.id = id;
        this.sn = sn;
        this.name = name;
        this.mac = mac;
        this.deviceCode = deviceCode;
    }

    public int getType() {
        return type;
    }

    /**
     * Same value as getType.
     */
    public int getKeyType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    /**
     * Same value as getName; NearPriorScanCallBack compares it with the advertised name.
     */
    public String getLockName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Same value as getMac; KeyManager stores keys under this value.
     */
    public String getLockMac() {
        return mac;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
