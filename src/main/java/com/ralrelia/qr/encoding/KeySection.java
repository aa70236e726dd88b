/*
 * Key section: the encrypt key text as given, unpadded, so its length varies with the key.
 */
package com.ralrelia.qr.encoding;

public class KeySection extends Section {

    public KeySection(String encryptKey){
        // 密钥原文，跟在密文之后
        content = encryptKey;
        length = content.length();
    }
}
