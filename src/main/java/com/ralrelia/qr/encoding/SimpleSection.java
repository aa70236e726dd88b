/*
 * Simple section: exactly deviceCodesOf(keys), which is a 3-digit count followed by each key's
 * 6-digit device code.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.key.LLingKey;

import java.util.List;

public class SimpleSection extends Section {

    public SimpleSection(List<LLingKey> keys){
        content = deviceCodesOf(keys);//简易设备个数与设备码
        length = content.length();
    }
}
