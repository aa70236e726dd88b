/*
 * Base of the QR data sections. Each subclass constructor fills content with fixed-width decimal
 * fields and sets length to its character count.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.qr.util.QrUtils;

import java.util.List;

/**
 * 二维码数据段：一串定长十进制字段
 */
public class Section {

    protected String content;
    protected int length;

    public String getContent() {
        return content;
    }

    /** 钥匙个数(3位)，接各钥匙的设备码(6位) */
    static String deviceCodesOf(List<LLingKey> keys) {
        // Two keys with codes 101 and 202 give 002000101000202, and an empty list gives 000. A
        // non-numeric device code throws NumberFormatException.
        StringBuilder sb = new StringBuilder(QrUtils.pad(keys.size(), 3));
        for (LLingKey key : keys) {
            sb.append(QrUtils.pad(Long.parseLong(key.getDeviceCode()), 6));
        }
        return sb.toString();
    }
}
