package com.ralrelia.qr.encoding;

/**
 * 二维码数据段：一串定长十进制字段
 */
public class Section {

    protected String content;
    protected int length;

    public String getContent() {
        return content;
    }
}
