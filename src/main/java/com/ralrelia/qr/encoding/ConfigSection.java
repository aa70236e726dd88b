/*
 * Default-mode config: the device code as a 6-digit zero-padded number, followed by
 * MConfigSection's content. A non-numeric code throws NumberFormatException.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.bean.DeviceInfo;
import com.ralrelia.qr.util.QrUtils;

/**
 * 默认模式配置：设备码，接基础模式配置
 */
public class ConfigSection extends Section {

    public ConfigSection(DeviceInfo deviceInfo, String deviceCode){
        content = QrUtils.pad(Long.parseLong(deviceCode), 6) + new MConfigSection(deviceInfo).getContent();
        length = content.length();
    }
}
