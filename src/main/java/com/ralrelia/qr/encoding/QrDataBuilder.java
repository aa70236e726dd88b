/*
 * Builds the encrypted string for a QR code from a DeviceInfo and a key list. The constructor's
 * model value picks one builder. Each builder creates section objects and joins their getContent()
 * strings in a fixed order. It then pads the joined text with '0' to a multiple of eight
 * characters, encrypts it with LKeeloqUtils.encrypt under the device's encrypt key, and stores the
 * result in encryptedData. Three builders append the plain encrypt key to the cipher text, while
 * the message builder passes the cipher text through QrUtils.encodeQr instead.
 */
package com.ralrelia.qr.encoding;

import com.talvelio.ddkm.LKeeloq.LKeeloqUtils;
import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.sdk.bean.DeviceInfo;
import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.qr.util.QrUtils;

import java.util.List;

public class QrDataBuilder {

    private IdentifySection identifySection;
    private ConfigSection configSection;

    private StoreyAuthSection storeyAuthSection;
    private KeySection keySection;
    private DeviceAuthSection deviceAuthSection;

    /**
     * Zero-padded plain text exactly as it is handed to LKeeloqUtils.encrypt.
     */
    private String encryptedText;
    /**
     * Final output returned by getEncryptData; it stays null when the constructor runs no builder.
     */
    private String encryptedData;

    private PseudoCodeSection pseudoCodeSection;//V5模式
    private V5ConfigSection v5ConfigSection;//V5模式
    private MConfigSection mConfigSection;

    /**
     * Model 2 builds the V5 layout, 6 the message layout, and any other value the default layout.
     * The keys list may be changed, since the default builder removes its first entry.
     */
    public QrDataBuilder(DeviceInfo deviceInfo, List<LLingKey> keys, int model){
        switch (model){
            case 2:
                buildV5Data(deviceInfo,keys);
                break;
            case 6:
                buildMessageData(deviceInfo,keys);
                break;
            default:
                buildDefaultData(deviceInfo,keys);
                break;
        }
    }

    /**
     * Only model 3 builds anything here; for any other model all fields stay null and
     * getEncryptData returns null.
     */
    public QrDataBuilder(DeviceInfo deviceInfo,int model){
        switch (model){
            case 3:
                buildBasicData(deviceInfo);
                break;
        }
    }

    private void buildBasicData(DeviceInfo deviceInfo){
        identifySection = new IdentifySection(deviceInfo.getIdentifyCode());
        mConfigSection = new MConfigSection(deviceInfo);
        keySection = new KeySection(deviceInfo.getEncryptKey());

        StringBuilder sb = new StringBuilder();
        sb.append(identifySection.getContent());
        Logger.info("LHYYYYYYYYYY","-------identifySection:" + identifySection.getContent() + "size:" + identifySection.getContent().length());
        sb.append(mConfigSection.getContent());
        Logger.info("LHYYYYYYYYYY", "-------mMConfigSection:" + mConfigSection.getContent() + "size:" + mConfigSection.getContent().length());

        // 补齐为8的倍数长度
        while (sb.toString().length() % 8 != 0) {
            sb.append("0");
        }

        // The loop above adds '0' until the length is a multiple of eight, so 21 characters become
        // 24; the encrypt call is given this padded length.
        encryptedText = sb.toString();

        Logger.info("data = " + encryptedText);
        byte[] buf = new byte[1024];
        // The 1024-byte buffer receives the cipher bytes, and encrypt returns how many it wrote;
        // only that many bytes are turned into a String with the platform charset.
        int length = LKeeloqUtils.encrypt(encryptedText.getBytes(), encryptedText.length(), deviceInfo.getEncryptKey().getBytes(), buf);
        String tmp = new String(buf, 0, length);
        // The plain encrypt key is appended after the cipher text, so the reader gets both in one
        // string.
        encryptedData = tmp + deviceInfo.getEncryptKey();
    }

    /**
     * All candidate sections are built up front, but which ones are appended depends on device
     * type and authority mode.
     */
    private void buildMessageData(DeviceInfo deviceInfo,List<LLingKey> keys){
        HeaderSection mHeaderSection = new HeaderSection(deviceInfo);

        StandardSection mStandardSection = new StandardSection(deviceInfo);
        SimpleSection mSimpleSection = new SimpleSection(keys);

        StoreyAuthSection mFloorSection = new StoreyAuthSection(deviceInfo.getStoreyType(),deviceInfo.getStoreyFrom(),deviceInfo.getStoreyTo());
        PseudoCodeSection mFakeCodeSection = new PseudoCodeSection(keys);

        int devType = deviceInfo.getDeviceType();
        int authorityMode = deviceInfo.getAuthorityMode();

        StringBuilder sb = new StringBuilder();
        sb.append(mHeaderSection.getContent());
        Logger.info("-------MF-------消息头:"+mHeaderSection.getContent());
        // Device types 0 to 7 take the standard section and 8 to 15 the simple one. A type outside
        // 0..15 gets neither, leaving only the header plus any floor or pseudo-code part.
        if(devType >= 0 && devType <= 7){
            sb.append(mStandardSection.getContent());
            Logger.info("-------MF-------标准:"+mStandardSection.getContent());
        }
        if(devType >= 8 && devType <= 15){
            sb.append(mSimpleSection.getContent());
            Logger.info("-------MF-------简易:"+mSimpleSection.getContent());
        }
        // Example: devType 2 appends header, standard, floor and pseudo-code. devType 9 with
        // authorityMode 2 appends header, simple, floor and pseudo-code. devType 0 with any other
        // mode appends header, standard and pseudo-code.
        if(devType == 2 || authorityMode == 2){
            sb.append(mFloorSection.getContent());
            Logger.info("-------MF-------楼层:"+mFloorSection.getContent());
        }
        if(devType == 2 || devType == 0 || authorityMode == 2){
            sb.append(mFakeCodeSection.getContent());
            Logger.info("-------MF-------伪码:"+mFakeCodeSection.getContent());
        }

        // 补齐为8的倍数长度
        while (sb.toString().length() % 8 != 0) {
            sb.append("0");
        }
        // The text gets the same zero padding to a multiple of eight as in the other builders
        // before it is encrypted.
        encryptedText = sb.toString();

        byte[] buf = new byte[1024];
        int length = LKeeloqUtils.encrypt(encryptedText.getBytes(), encryptedText.length(), deviceInfo.getEncryptKey().getBytes(), buf);

        String qrData = new String(buf,0,length);

        Logger.info("qrData:"+qrData+" size:"+qrData.length());
        // Unlike the other builders, the cipher text is passed through QrUtils.encodeQr and the
        // encrypt key is not appended.
        encryptedData = QrUtils.encodeQr(qrData);
    }

    /**
     * 生成默认模式数据
     * @param deviceInfo 设备信息
     * @param keys 钥匙list
     */
    private void buildDefaultData(DeviceInfo deviceInfo,List<LLingKey> keys){
        identifySection = new IdentifySection(deviceInfo.getIdentifyCode());
        // The first key supplies the device code and is removed from the list, so the caller's
        // list loses it and only the remaining keys reach DeviceAuthSection. An empty list makes
        // get(0) throw IndexOutOfBoundsException.
        LLingKey key = keys.get(0);
        keys.remove(key);
        configSection = new ConfigSection(deviceInfo, key.getDeviceCode());
        deviceAuthSection = new DeviceAuthSection(key.getDeviceCode(), keys);
        storeyAuthSection = new StoreyAuthSection(deviceInfo.getStoreyType(),deviceInfo.getStoreyFrom(),deviceInfo.getStoreyTo());
        keySection = new KeySection(deviceInfo.getEncryptKey());

        StringBuilder sb = new StringBuilder();
        sb.append(identifySection.getContent());
        Logger.debug("LHYYYYYYYYYY","-------identifySection:" + identifySection.getContent() + "size:" + identifySection.getContent().length());
        sb.append(configSection.getContent());
        Logger.debug("LHYYYYYYYYYY", "-------configSection:" + configSection.getContent() + "size:" + configSection.getContent().length());
        sb.append(deviceAuthSection.getContent());
        Logger.debug("LHYYYYYYYYYY", "-------deviceAuthSection:" + deviceAuthSection.getContent() + "size:" + deviceAuthSection.getContent().length());
        sb.append(storeyAuthSection.getContent());
        Logger.debug("LHYYYYYYYYYY", "-------storeyAuthSection:" + storeyAuthSection.getContent() + "size:" + storeyAuthSection.getContent().length());

        // 补齐为8的倍数长度
        while (sb.toString().length() % 8 != 0) {
            sb.append("0");
        }
        encryptedText = sb.toString();

        Logger.info("data = " + encryptedText);
        // The buffer size follows the key count left after the removal: 100 remaining keys give
        // 3000 bytes, while 60 or fewer keep the 1024-byte default.
        byte[] buf = new byte[keys.size() > 60? 30*keys.size():1024];
        int length = LKeeloqUtils.encrypt(encryptedText.getBytes(), encryptedText.length(), deviceInfo.getEncryptKey().getBytes(), buf);
        String tmp = new String(buf, 0, length);
        encryptedData = tmp + deviceInfo.getEncryptKey();

    }

    /**
     * 生成V5模式数据
     * @param deviceInfo 设备信息
     * @param keys 钥匙列表
     */
    private void buildV5Data(DeviceInfo deviceInfo, List<LLingKey> keys){
        identifySection = new IdentifySection(deviceInfo.getIdentifyCode());

        v5ConfigSection = new V5ConfigSection(deviceInfo);
        storeyAuthSection = new StoreyAuthSection(deviceInfo.getStoreyType(),deviceInfo.getStoreyFrom(),deviceInfo.getStoreyTo());
        pseudoCodeSection = new PseudoCodeSection(keys);
        keySection = new KeySection(deviceInfo.getEncryptKey());

        // Sections are joined as identify, V5 config, storey-auth and pseudo-code, with no
        // device-auth part.
        StringBuilder sb = new StringBuilder();
        sb.append(identifySection.getContent());
        Logger.debug("LHYYYYYYYYYY", "----V5----identifySection:" + identifySection.getContent() + "size:" + identifySection.getContent().length());
        sb.append(v5ConfigSection.getContent());
        Logger.debug("LHYYYYYYYYYY", "----V5---mV5ConfigSection:" + v5ConfigSection.getContent() + "size:" + v5ConfigSection.getContent().length());
        sb.append(storeyAuthSection.getContent());
        Logger.debug("LHYYYYYYYYYY", "----V5---storeyAuthSection:" + storeyAuthSection.getContent() + "size:" + storeyAuthSection.getContent().length());
        sb.append(pseudoCodeSection.getContent());
        Logger.debug("LHYYYYYYYYYY", "----V5---mPseudoCodeSection:" + pseudoCodeSection.getContent() + "size:" + pseudoCodeSection.getContent().length());

        // 补齐为8的倍数长度
        while (sb.toString().length() % 8 != 0) {
            sb.append("0");
        }
        encryptedText = sb.toString();

        Logger.info("data = " + encryptedText);
        // Same sizing rule as the default builder, but here the list is unchanged, so every key
        // counts: 61 keys give 1830 bytes.
        byte[] buf = new byte[keys.size() > 60? 30*keys.size():1024];
        int length = LKeeloqUtils.encrypt(encryptedText.getBytes(), encryptedText.length(), deviceInfo.getEncryptKey().getBytes(), buf);
        String tmp = new String(buf, 0, length);
        encryptedData = tmp + deviceInfo.getEncryptKey();
    }

    /**
     * Only logs and returns the stored result, because the constructor has already done all the
     * work.
     */
    public String getEncryptData() {
        Logger.info("getEncryptData=" + encryptedData);
        return encryptedData;
    }
}
