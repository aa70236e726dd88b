/*
 * Builds the fixed-width configuration string for the V5 QR layout from device type, authority
 * mode, validity window and usage count. Each value is formatted with QrUtils.pad to a given width
 * and appended in a fixed order to content. The size of content then goes into length; both fields
 * are inherited from Section. Times come from TimeManager when it is initialized and from the
 * system clock otherwise.
 */
package com.ralrelia.qr.encoding;

import android.util.Log;

import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.lling.utils.time.TimeManager;
import com.ralrelia.sdk.bean.DeviceInfo;
import com.ralrelia.qr.util.QrUtils;

public class V5ConfigSection  extends Section{

    private String typeCode;
    private String subType;
    private String validCount;
    private int rowCount;
    private String beginTime;
    private String endTime;
    private String timeStamp;
    private String currentTime;
    private String openFlag;
    private String lockFlag;

    private String fillValue = "FFFFFF";
    private int reserved = 0;
    private int version = 1;
    /**
     * Four-character filler appended in place of the two spacing values whenever timeType is not
     * 1.
     */
    private String HEEAD_SPACE = "0000";

    /**
     * Maps DeviceInfo onto the full constructor, using authority mode as the sub type and always
     * passing 0 for the open flag.
     */
    public V5ConfigSection(DeviceInfo deviceInfo){
        this(deviceInfo.getType() ,deviceInfo.getAuthorityMode() ,
                deviceInfo.getRowCount() , deviceInfo.getBeginTime() ,
                deviceInfo.getTimeNum() , deviceInfo.getValidCount() ,
                0,deviceInfo.getLockFlag(),deviceInfo.getTimeType());
    }

    public V5ConfigSection(int type,
                         int subType,
                         int rowCount,
                         long beginTime,//有效开始时间
                         int timeNum,//有效时间数值
                         int validCount,//有效次数
                         int openFlag,
                         int lockFlag,
                         int timeType
    ){
        this.typeCode = QrUtils.pad(type, 2);
        this.subType = QrUtils.pad(subType, 2);
        this.rowCount = rowCount;

        // timeType为1时按秒计，否则按分钟计
        long num = timeType == 1 ? (long) timeNum * 1000 : (long) timeNum * 60 * 1000;

        long currentTime = TimeManager.isInitialized() ? TimeManager.getDate().getTime() : System.currentTimeMillis();
        // beginTime arrives in milliseconds and is stored as whole minutes at width 7.
        this.beginTime = QrUtils.pad(beginTime/(60*1000L),7);
        Logger.debug("LHYYYYYYYYYY","---V5----beginTime:"+this.beginTime+" size:"+this.beginTime.length());
        // This holds the validity duration in minutes, not an end instant. With timeType 1 and
        // timeNum 90 the value is 90000 ms, which truncates to 1; with any other timeType and
        // timeNum 90 it is 90.
        this.endTime = QrUtils.pad(num/(60*1000L),7);
        Logger.debug("LHYYYYYYYYYY","---V5----endTime:"+this.endTime+" size:"+this.endTime.length());
        // The time stamp is the current time in full milliseconds, padded to width 11.
        this.timeStamp = QrUtils.pad(currentTime,11);
        Logger.debug("LHYYYYYYYYYY","---V5----timeStamp:"+this.timeStamp+" size:"+this.timeStamp.length());
        this.validCount = QrUtils.pad(validCount, 2);
        Logger.debug("LHYYYYYYYYYY","---V5----validCount:"+this.validCount+" size:"+this.validCount.length());

        Log.i(V5ConfigSection.class.getSimpleName(), "V5时间初始化:" + TimeManager.isInitialized() + " 时间:" + (TimeManager.isInitialized() ? TimeManager.getDate().getTime() : System.currentTimeMillis()));
        long systemTime = TimeManager.isInitialized() ? TimeManager.getDate().getTime() : System.currentTimeMillis();
        this.currentTime = QrUtils.pad(systemTime, 11);

        this.openFlag = QrUtils.pad(openFlag,1);
        this.lockFlag = QrUtils.pad(lockFlag,1);

        // Field order is type, sub type, valid count, begin, duration and time stamp, followed by
        // four spacing characters.
        StringBuilder sb = new StringBuilder();
        sb.append(typeCode);
        sb.append(this.subType);
        sb.append(this.validCount);
        sb.append(this.beginTime);
        sb.append(endTime);
        sb.append(timeStamp);
        // When timeType is 1, the last four characters are the two-digit spacing values QrUtils
        // derives from beginTime and timeNum. For 0 or any other value they are HEEAD_SPACE.
        switch (timeType){
            case 0:
                sb.append(HEEAD_SPACE);
                Logger.debug("LHYYYYYYYYYY","---V5----headspace:"+HEEAD_SPACE+" size:"+HEEAD_SPACE.length());
                break;
            case 1:
                int beginSpace = QrUtils.beginSpaceOf(beginTime);
                int endSpace = QrUtils.endSpaceOf(timeNum);
                String beginSpaceText = QrUtils.pad(beginSpace,2);
                String endSpaceText = QrUtils.pad(endSpace,2);
                sb.append(beginSpaceText);
                Logger.debug("LHYYYYYYYYYY","---V5----beginSpace:"+beginSpaceText+" size:"+beginSpaceText.length());
                sb.append(endSpaceText);
                Logger.debug("LHYYYYYYYYYY","---V5----endSpace:"+endSpaceText+" size:"+endSpaceText.length());
                break;
            default:
                sb.append(HEEAD_SPACE);

        }
        content = sb.toString();
        Logger.info("ConfigSection.content=" + content);

        Logger.info("ConfigSection.len=" + length);
        // length is set from the finished content.
        length = content.length();
    }

}
