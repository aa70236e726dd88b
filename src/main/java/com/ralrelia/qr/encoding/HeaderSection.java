/*
 * Header: identify code padded to 8 digits, device type to 2 and authority mode to 2. For example,
 * 20240001, 1, 0 gives 202400010100, or 12 characters when each value fits its width.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.bean.DeviceInfo;
import com.ralrelia.qr.util.QrUtils;

public class HeaderSection extends Section {

    public HeaderSection(DeviceInfo deviceInfo){
        StringBuilder sb = new StringBuilder();
        sb.append(QrUtils.pad(deviceInfo.getIdentifyCode(), 8));//识别码
        sb.append(QrUtils.pad(deviceInfo.getDeviceType(), 2));
        sb.append(QrUtils.pad(deviceInfo.getAuthorityMode(), 2));
        content = sb.toString();
        length = content.length();
    }
}
