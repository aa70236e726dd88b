/*
 * Basic-mode config: type and authority mode, 2 digits each, then StandardSection's 20 validity
 * digits. ConfigSection prefixes this with the device code.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.bean.DeviceInfo;
import com.ralrelia.qr.util.QrUtils;

/**
 * 基础模式配置：类型、权限模式，接标准段的有效期字段
 */
public class MConfigSection extends Section {

    public MConfigSection(DeviceInfo deviceInfo){
        content = QrUtils.pad(deviceInfo.getType(), 2)
                + QrUtils.pad(deviceInfo.getAuthorityMode(), 2)
                + new StandardSection(deviceInfo).getContent();
        length = content.length();
    }
}
