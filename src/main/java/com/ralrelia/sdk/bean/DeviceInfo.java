/*
 * Mutable bean that the QR sections read through getters. It does no validation: each width is
 * imposed only by zero-padding, which never truncates. Unset ints are 0 and encryptKey is null.
 */
package com.ralrelia.sdk.bean;

/**
 * 生成二维码用的设备信息
 */
public class DeviceInfo {

    /**
     * Padded to 8 digits by HeaderSection and IdentifySection. The example's 20240001 fills that
     * width exactly.
     */
    private int identifyCode;//识别码
    /**
     * The first field of MConfigSection, 2 digits, separate from deviceType, which HeaderSection
     * writes.
     */
    private int type;
    /**
     * Written as 2 digits in HeaderSection.
     */
    private int deviceType;
    /**
     * Written as 2 digits in both HeaderSection and MConfigSection, so it appears in each section
     * built.
     */
    private int authorityMode;
    private int rowCount;
    /**
     * StandardSection turns this into whole seconds, padded to 10 digits.
     */
    private long beginTime;//有效开始时间(毫秒)
    /**
     * StandardSection writes this as 1 digit.
     */
    private int timeType;//1按秒计，否则按分钟计
    /**
     * Padded to 6 digits, so values up to 999999 keep the section at its fixed width.
     */
    private int timeNum;//有效时间数值
    /**
     * StandardSection pads this to 2 digits, so 3 becomes 03, and values above 99 widen the
     * section.
     */
    private int validCount;//有效次数
    /**
     * Written as the single last digit of StandardSection.
     */
    private int lockFlag;
    private int storeyType;
    private int storeyFrom;
    private int storeyTo;
    private String encryptKey;//密钥

    public int getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(int identifyCode) {
        this.identifyCode = identifyCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getAuthorityMode() {
        return authorityMode;
    }

    public void setAuthorityMode(int authorityMode) {
        this.authorityMode = authorityMode;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getTimeNum() {
        return timeNum;
    }

    public void setTimeNum(int timeNum) {
        this.timeNum = timeNum;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public int getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(int lockFlag) {
        this.lockFlag = lockFlag;
    }

    public int getStoreyType() {
        return storeyType;
    }

    public void setStoreyType(int storeyType) {
        this.storeyType = storeyType;
    }

    public int getStoreyFrom() {
        return storeyFrom;
    }

    public void setStoreyFrom(int storeyFrom) {
        this.storeyFrom = storeyFrom;
    }

    public int getStoreyTo() {
        return storeyTo;
    }

    public void setStoreyTo(int storeyTo) {
        this.storeyTo = storeyTo;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }
}
