/*
 * Storey auth: storey type in 1 digit, then the from and to floors in 3 digits each. For example,
 * type 0 with floors 1 to 9 gives 0001009.
 */
package com.ralrelia.qr.encoding;

import com.ralrelia.qr.util.QrUtils;

public class StoreyAuthSection extends Section {

    public StoreyAuthSection(int storeyType, int from, int to){
        // 楼层类型、起始楼层、结束楼层
        content = QrUtils.pad(storeyType, 1) + QrUtils.pad(from, 3) + QrUtils.pad(to, 3);
        length = content.length();
    }
}
