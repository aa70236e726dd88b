/*
 * Checks QrDataBuilder layouts, chosen by the trailing int argument. Each test reads the private
 * encryptedText by reflection, decrypts getEncryptData with this class's inverse KeeLoq and
 * asserts the two agree. It then matches the plaintext against the expected field layout.
 */
package com.ralrelia.qr.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrelia.sdk.bean.DeviceInfo;
import com.ralrelia.sdk.key.BtKey;
import com.ralrelia.sdk.key.LLingKey;
import com.talvelio.api.lling.utils.time.TimeManager;
import com.talvelio.ddkm.LKeeloq.LKeeloqUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrDataBuilderTest {

    private static final String KEY = "K3y-2024";
    private static final String KEYS = "003000101000202000303";// 个数 + 设备码101,202,303

    private static DeviceInfo info(int deviceType, int authorityMode) {
        DeviceInfo d = new DeviceInfo();
        d.setIdentifyCode(1234);
        d.setType(1);
        d.setDeviceType(deviceType);
        d.setAuthorityMode(authorityMode);
        d.setBeginTime(1700000045000L);// 秒数余5
        d.setTimeType(1);
        d.setTimeNum(130);// 2分10秒
        d.setValidCount(5);
        d.setLockFlag(1);
        d.setStoreyType(1);
        d.setStoreyFrom(3);
        d.setStoreyTo(12);
        d.setEncryptKey(KEY);
        return d;
    }

    private static List<LLingKey> keys(int n) {
        List<LLingKey> keys = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            // Up to three keys get device codes 101, 202, 303 to match KEYS; with more, each code
            // is its index.
            keys.add(new BtKey(3, "id" + i, "sn" + i, "L" + i, "AA:00:00:00:00:01", String.valueOf(n <= 3 ? i * 101 : i)));
        }
        return keys;
    }

    /** 解出密文并与加密前的明文比对，返回明文 */
    private static String check(QrDataBuilder b, boolean base64) throws Exception {
        Field f = QrDataBuilder.class.getDeclaredField("encryptedText");
        f.setAccessible(true);
        String text = (String) f.get(b);
        String data = b.getEncryptData();
        // Hex payloads end with KEY, which is stripped before decrypting; Base64 payloads have no
        // suffix and decode to hex text first.
        if (!base64) {
            assertTrue(data.endsWith(KEY));
        }
        String hex = base64 ? new String(Base64.getDecoder().decode(data)) : data.substring(0, data.length() - KEY.length());
        assertEquals(text, decrypt(hex, KEY.getBytes()));
        return text;
    }

    private static String decrypt(String hex, byte[] key) {
        // Packs the key as LKeeloqUtils.encrypt does; KEY is exactly eight bytes, so it fills all
        // 64 bits.
        long k = 0;
        for (byte b : key) {
            k = (k << 8) | (b & 0xFF);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 8) {
            // Parsing as long and narrowing lets blocks with the top bit set, such as "E44F4CDF",
            // fit an int.
            int x = (int) Long.parseLong(hex.substring(i, i + 8), 16);
            for (int r = 0; r < 528; r++) {
                // Rounds run backwards: taps sit one bit lower since the state is not yet shifted
                // back, and the key index (15 - r) & 63 starts at 15 because encryption's last
                // round, 527, uses bit 527 mod 64 = 15.
                int n = (x & 1) | (x >>> 8 & 1) << 1 | (x >>> 19 & 1) << 2 | (x >>> 25 & 1) << 3 | (x >>> 30 & 1) << 4;
                int bit = (x >>> 31) ^ (x >>> 15) ^ (0x3A5C742E >>> n) ^ (int) (k >>> ((15 - r) & 63));
                x = (x << 1) | (bit & 1);
            }
            // One char per byte, so plaintext must be single-byte characters.
            sb.append((char) (x >>> 24)).append((char) (x >>> 16 & 0xFF)).append((char) (x >>> 8 & 0xFF)).append((char) (x & 0xFF));
        }
        return sb.toString();
    }

    @Test
    public void keeloqKnownAnswer() {
        byte[] out = new byte[8];
        byte[] key = {0x0C, (byte) 0x90, 0x2A, 0x46, (byte) 0x82, (byte) 0xEC, (byte) 0xFD, 0x47};
        assertEquals(8, LKeeloqUtils.encrypt(new byte[]{(byte) 0xF7, 0x41, (byte) 0xE2, (byte) 0xDB}, 4, key, out));
        assertEquals("E44F4CDF", new String(out));
    }

    @Test
    public void defaultModeTakesFirstKeyAsDevice() throws Exception {
        // Mode 1: the first key's code 101 fills the device section and heads the key list,
        // followed by 002 and the other two codes; 66 chars pad to 72, a multiple of 8.
        String text = check(new QrDataBuilder(info(1, 1), keys(3), 1), false);
        // 识别码 | 设备码,类型,权限,次数,开始秒,时间类型,时长,锁标志 | 设备码,其余钥匙 | 楼层 | 补0
        assertEquals("00001234" + "000101" + "01" + "01" + "05" + "1700000045" + "1" + "000130" + "1"
                + "000101" + "002000202000303" + "1003012" + "000000", text);
    }

    @Test
    public void v5ModeSplitsSecondsOffMinutes() throws Exception {
        // Begin seconds 05 and duration seconds 10 follow the timestamp as "0510"; 74 chars pad to
        // 80.
        String text = check(new QrDataBuilder(info(1, 1), keys(3), 2), false);
        // 开始28333334分余5秒，时长2分余10秒；中间13位为当前时间戳
        assertTrue(text, Pattern.matches("00001234" + "010105" + "28333334" + "0000002" + "\\d{13}" + "0510"
                + "1003012" + KEYS + "000000", text));
    }

    @Test
    public void v5ModeKeepsLongDurationsAndTakesServerTime() throws Exception {
        DeviceInfo d = info(1, 1);
        d.setTimeType(0);
        d.setTimeNum(40000);// 40000分，约28天
        // Fixes the timestamp's leading digits; TimeManager is static, so finally resets it to the
        // device clock for later tests, though it stays initialized.
        TimeManager.setServerTime(1600000000000L);
        try {
            String text = check(new QrDataBuilder(d, keys(3), 2), false);
            // 时长不溢出；时间戳取服务器时间
            assertTrue(text, Pattern.matches("00001234" + "010105" + "28333334" + "0040000" + "16000000\\d{5}" + "0000"
                    + "1003012" + KEYS + "000000", text));
        } finally {
            TimeManager.setServerTime(System.currentTimeMillis());
        }
    }

    @Test
    public void basicMode() throws Exception {
        // No keys or floors: 32 chars, already a multiple of 8, so no padding.
        String text = check(new QrDataBuilder(info(1, 1), 3), false);
        assertEquals("00001234" + "010105" + "1700000045" + "1" + "000130" + "1", text);
    }

    @Test
    public void messageModeSectionsFollowDeviceType() throws Exception {
        // {设备类型, 权限模式}: S标准 I简易 F楼层 P伪码
        int[][] cases = {{1, 1}, {0, 1}, {2, 1}, {9, 2}};
        String[] parts = {"S", "SP", "SFP", "IFP"};
        List<LLingKey> keys = keys(3);
        for (int i = 0; i < cases.length; i++) {
            DeviceInfo d = info(cases[i][0], cases[i][1]);
            // Expected text is built from the section classes themselves, so this checks their
            // choice and order, not their contents.
            String expected = new HeaderSection(d).getContent();
            for (char c : parts[i].toCharArray()) {
                expected += c == 'S' ? new StandardSection(d).getContent()
                        : c == 'I' ? new SimpleSection(keys).getContent()
                        : c == 'F' ? "1003012" : KEYS;
            }
            while (expected.length() % 8 != 0) {
                expected += "0";
            }
            assertEquals(parts[i], expected, check(new QrDataBuilder(d, keys, 6), true));
        }
    }

    @Test
    public void defaultModeFits61Keys() throws Exception {
        // 去掉第一把后剩60把，缓冲区为1024
        String text = check(new QrDataBuilder(info(1, 1), keys(61), 1), false);
        // Key 1's code 000001, then 060 for the 60 remaining keys, then key 2's 000002.
        assertTrue(text.contains("000001060000002"));
        // 38 device chars + 6 + 3 + 60 × 6 + 7 floor chars = 414, padded to 416.
        assertEquals(416, text.length());
    }
}
