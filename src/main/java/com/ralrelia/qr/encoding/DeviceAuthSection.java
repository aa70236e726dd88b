package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.qr.util.QrUtils;

import java.util.List;

public class DeviceAuthSection extends Section {

    public DeviceAuthSection(String deviceCode, List<LLingKey> keys){
        StringBuilder sb = new StringBuilder();
        sb.append(QrUtils.pad(Long.parseLong(deviceCode), 6));//本设备码
        sb.append(QrUtils.pad(keys.size(), 3));//其余授权设备数
        for (LLingKey key : keys) {
            sb.append(QrUtils.pad(Long.parseLong(key.getDeviceCode()), 6));
        }
        content = sb.toString();
        length = content.length();
    }
}
