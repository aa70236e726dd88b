/*
 * Shared helpers for zero-padded decimal fields, validity remainders and Base64 QR text.
 */
package com.ralrelia.qr.util;

import java.util.Base64;
import java.util.Locale;

public class QrUtils {

    /** 左补0到width位的十进制 */
    public static String pad(int value, int width) {
        return pad((long) value, width);
    }

    public static String pad(long value, int width) {
        // Locale.US keeps the digits ASCII. Width 6 turns 101 into 000101, and a value wider than
        // the field is not cut, so 1234567 keeps all 7 digits.
        return String.format(Locale.US, "%0" + width + "d", value);
    }

    /** timeType为1时：开始时间按分钟记后余下的秒数 */
    public static int beginSpaceOf(long beginTime) {
        // For example, a beginTime of 125000 ms is 125 s, which leaves 5 s after whole minutes.
        return (int) (beginTime / 1000 % 60);
    }

    /** timeType为1时：有效时长(秒)按分钟记后余下的秒数 */
    public static int endSpaceOf(int timeNum) {
        return timeNum % 60;
    }

    /** 二维码内容：文本字节的Base64 */
    public static String encodeQr(String text) {
        // getBytes uses the platform default charset.
        return Base64.getEncoder().encodeToString(text.getBytes());
    }
}
