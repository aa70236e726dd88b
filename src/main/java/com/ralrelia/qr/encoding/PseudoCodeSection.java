/*
 * Pseudo-code section: exactly deviceCodesOf(keys), which is a 3-digit key count followed by each
 * key's 6-digit device code.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.sdk.key.LLingKey;

import java.util.List;

public class PseudoCodeSection extends Section {

    public PseudoCodeSection(List<LLingKey> keys){
        content = deviceCodesOf(keys);//伪码个数与设备码
        length = content.length();
    }
}
