package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.qr.util.QrUtils;

import java.util.List;

public class SimpleSection extends Section {

    public SimpleSection(List<LLingKey> keys){
        StringBuilder sb = new StringBuilder();
        sb.append(QrUtils.pad(keys.size(), 3));//简易设备数
        for (LLingKey key : keys) {
            sb.append(QrUtils.pad(Long.parseLong(key.getDeviceCode()), 6));
        }
        content = sb.toString();
        length = content.length();
    }
}
