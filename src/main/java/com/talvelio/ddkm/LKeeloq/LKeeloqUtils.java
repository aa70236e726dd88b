/*
 * Encrypts 4-byte blocks with the KeeLoq round function and emits hex text; the QR test's decrypt
 * undoes it.
 */
package com.talvelio.ddkm.LKeeloq;

/**
 * KeeLoq加密：32位分组，64位密钥，528轮，NLF为0x3A5C742E
 */
public class LKeeloqUtils {

	private static final int NLF = 0x3A5C742E;

	/**
	 * 按4字节一组加密data的前len字节（len为4的倍数），每组密文以8个大写十六进制字符写入out
	 * 64位密钥：key各字节依次移入（大端），即key的最后8个字节，不足8个时高位补0
	 * @return 写入out的字节数
	 */
	public static int encrypt(byte[] data, int len, byte[] key, byte[] out) {
		long k = 0;
		for (byte b : key) {
			k = (k << 8) | (b & 0xFF);
		}
		int pos = 0;
		for (int i = 0; i < len; i += 4) {
			int x = (data[i] & 0xFF) << 24 | (data[i + 1] & 0xFF) << 16 | (data[i + 2] & 0xFF) << 8 | (data[i + 3] & 0xFF);
			for (int r = 0; r < 528; r++) {
				// Packs state bits 1, 9, 20, 26 and 31 into an index 0..31 selecting one NLF bit;
				// only bit 0 of the xor below matters.
				int n = (x >>> 1 & 1) | (x >>> 9 & 1) << 1 | (x >>> 20 & 1) << 2 | (x >>> 26 & 1) << 3 | (x >>> 31 & 1) << 4;
				int bit = x ^ (x >>> 16) ^ (NLF >>> n) ^ (int) (k >>> (r & 63));
				x = (x >>> 1) | (bit & 1) << 31;
			}
			byte[] hex = String.format("%08X", x).getBytes();
			System.arraycopy(hex, 0, out, pos, 8);
			pos += 8;
		}
		return pos;
	}
}
