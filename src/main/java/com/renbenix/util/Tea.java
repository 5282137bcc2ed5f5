/*
 * Encrypts strings into hex text and back with 16 rounds of a TEA-style 64-bit block cipher under
 * a fixed class key. The string encrypt pads the UTF-8 bytes to a multiple of eight, runs each
 * 8-byte block separately through the block encrypt, and hex-encodes the result. The string
 * decrypt hex-decodes, decrypts each block and uses the first plaintext byte to find where the
 * text starts.
 */
package com.renbenix.util;

import java.io.UnsupportedEncodingException;

public class Tea {

	private static final int[] KEY = new int[] { 0x00000000, 0x00000000,
			0x00000000, 0x00000000 };

	/**
	 * 该程序采用16轮TEA加密
	 */
	public Tea()
	{
	}

	/**
	 * 加密，输出十六进制字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String encrypt(String str) {
		byte[] value = null;
		try {
			value = str == null ? "".getBytes("UTF-8") : str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		int count = value.length;
		// pad is 1 to 8, never 0, so the first byte always has room: "abc" gives pad 5 and the
		// block 5,0,0,0,0,'a','b','c', and an 8-byte input gets pad 8 and 16 bytes.
		int pad = 8 - value.length % 8;
		count += pad;

		byte Pad = (byte) pad;
		byte[] lsResult = new byte[count];
		// 首字节记录填充长度
		lsResult[0] = Pad;
		System.arraycopy(value, 0, lsResult, pad, value.length);

		byte[] encrpyString = new byte[lsResult.length];

		for (int i = 0; i < encrpyString.length; i = i + 8) {
			// Blocks are enciphered independently, and only the first 8 bytes of the returned
			// array, the enciphered block, are copied.
			byte[] data = encrypt(lsResult, i, KEY, 16);
			System.arraycopy(data, 0, encrpyString, i, 8);
		}

		String encryptStr = HexUtil.parseByte2HexStr(encrpyString);

		return encryptStr;
	}

	/**
	 * 解密，输入十六进制字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String decrypt(String str) {
		if (str == null || str.equals("")) {
			return "";
		}
		byte[] ciphertext = HexUtil.parseHexStr2Byte(str);
		if (ciphertext == null) {
			return "";
		}

		byte[] finalValue = new byte[ciphertext.length];

		byte[] value = null;
		for (int i = 0; i < finalValue.length; i = i + 8) {
			value = decrypt(ciphertext, i, KEY, 16);
			System.arraycopy(value, 0, finalValue, i, 8);
		}

		// The first decrypted byte is the pad length, and so the index where the UTF-8 text
		// begins.
		byte a = finalValue[0];
		return new String(finalValue, a, value.length - a);
	}

	private static byte[] encrypt(byte[] lsValue, int offset, int[] key,
                                  int step) {
		int i;
		int[] lsIntValue;
		int x;
		int y;

		lsIntValue = byteToInt(lsValue, offset);
		x = lsIntValue[0];
		y = lsIntValue[1];
		int a = key[0];
		int b = key[1];
		int c = key[2];
		int d = key[3];
		int n = 0;
		final int DELTA = 0x9e3779b9;
		for (i = 0; i < step; i++) {
			n += DELTA;
			// Each round adds DELTA to n, then mixes y into x and the new x into y using the four
			// key words.
			x += (y << 4) + a ^ y + n ^ (y >> 5) + b;
			y += (x << 4) + c ^ x + n ^ (x >> 5) + d;
		}
		lsIntValue[0] = x;
		lsIntValue[1] = y;

		return intToByte(lsIntValue, 0);
	}

	public static byte[] decrypt(byte[] lsCipher, int offset, int[] key,
                                 int step) {
		int i;
		int[] lsIntCiphter;
		int v0;
		int v1;
		int sum;
		final int DELTA = 0x9e3779b9;

		lsIntCiphter = byteToInt(lsCipher, offset);
		v0 = lsIntCiphter[0];
		v1 = lsIntCiphter[1];
		int a = key[0];
		int b = key[1];
		int c = key[2];
		int d = key[3];

		// Decryption undoes the rounds in reverse order, y before x, stepping sum down by DELTA;
		// for other step counts sum starts at DELTA*step, the n that encryption reaches after that
		// many rounds.
		if (step == 32) {
			sum = 0xc6ef3720;
		} else if (step == 16) {
			sum = 0xe3779b90;
		} else {
			sum = DELTA * step;
		}
		for (i = 0; i < step; i++) {

			v1 -= (v0 << 4) + c ^ v0 + sum ^ (v0 >> 5) + d;
			v0 -= (v1 << 4) + a ^ v1 + sum ^ (v1 >> 5) + b;
			sum -= DELTA;
		}
		lsIntCiphter[0] = v0;
		lsIntCiphter[1] = v1;
		return intToByte(lsIntCiphter, 0);
	}

	private static int[] byteToInt(byte[] lsByte, int offset) {
		// Reads big-endian ints from offset to the end into an array sized for the whole input, so
		// entries past the converted ones stay 0; callers use only the first two.
		int[] lsInt = new int[(lsByte.length >> 2)];
		int j = 0;

		for (int i = offset; i < lsByte.length; i = i + 4) {
			lsInt[j] = ((transform(lsByte[i + 3]))
					| (transform(lsByte[i + 2]) << 8)
					| (transform(lsByte[i + 1]) << 16) | ((int) lsByte[i]) << 24);
			j++;
		}
		return lsInt;
	}

	private static byte[] intToByte(int[] lsInt, int offset) {
		int j = 0;
		byte[] lbResult = new byte[lsInt.length << 2];
		for (int i = offset; i < lbResult.length; i = i + 4) {
			lbResult[i + 3] = (byte) (lsInt[j] & 0xff);
			lbResult[i + 2] = (byte) (lsInt[j] >> 8 & 0xff);
			lbResult[i + 1] = (byte) (lsInt[j] >> 16 & 0xff);
			lbResult[i] = (byte) (lsInt[j] >> 24 & 0xff);
			j++;
		}
		return lbResult;
	}

	/**
	 * Maps a signed byte to 0..255 (for example -1 to 255) so OR-ing the lower bytes does not
	 * spread sign bits; the top byte skips this because <<24 shifts them out.
	 */
	private static int transform(byte b) {
		int result = b;
		if (result < 0) {
			result += 256;
		}
		return result;
	}

	public static void main(String[] args) {
		String str = "YOUR_TEXT";
		System.out.println("原数据：" + str);
		System.out.println();
		String enemdeStr = Tea.encrypt(str);
		System.out.println("加密后的数据：" + enemdeStr);
		System.out.println();
		String u = Tea.decrypt(enemdeStr);
		System.out.print("解密后的数据：");
		System.out.println(u);
		System.out.println();
	}

}
