/*
 * Identify section: the identify code alone, zero-padded to 8 digits, so 42 becomes 00000042.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.qr.util.QrUtils;

public class IdentifySection extends Section {

    public IdentifySection(int identifyCode){
        content = QrUtils.pad(identifyCode, 8);//识别码
        length = content.length();
    }
}
