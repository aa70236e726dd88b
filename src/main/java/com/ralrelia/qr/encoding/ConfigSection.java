package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.bean.DeviceInfo;
import com.ralrelia.qr.util.QrUtils;

public class ConfigSection extends Section {

    public ConfigSection(DeviceInfo deviceInfo, String deviceCode){
        StringBuilder sb = new StringBuilder();
        sb.append(QrUtils.pad(Long.parseLong(deviceCode), 6));//设备码
        sb.append(QrUtils.pad(deviceInfo.getType(), 2));
        sb.append(QrUtils.pad(deviceInfo.getAuthorityMode(), 2));
        sb.append(QrUtils.pad(deviceInfo.getValidCount(), 2));
        sb.append(QrUtils.pad(deviceInfo.getBeginTime() / 1000, 10));//有效开始时间(秒)
        sb.append(QrUtils.pad(deviceInfo.getTimeType(), 1));
        sb.append(QrUtils.pad(deviceInfo.getTimeNum(), 6));//有效时间数值
        sb.append(QrUtils.pad(deviceInfo.getLockFlag(), 1));
        content = sb.toString();
        length = content.length();
    }
}
