/*
 * Device-auth section: this device's code padded to 6 digits, then deviceCodesOf's 3-digit count
 * and the 6-digit codes of the given keys.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.qr.util.QrUtils;

import java.util.List;

public class DeviceAuthSection extends Section {

    public DeviceAuthSection(String deviceCode, List<LLingKey> keys){
        //本设备码，接其余授权设备的个数与设备码
        content = QrUtils.pad(Long.parseLong(deviceCode), 6) + deviceCodesOf(keys);
        length = content.length();
    }
}
