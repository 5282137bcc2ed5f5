/*
 * Generates random 128-bit AES keys and IVs as hex strings, and encrypts or decrypts bytes with
 * AES in CBC mode and PKCS5 padding. Callers hex-decode the generated values before passing them
 * to encrypt or decrypt.
 */
package com.renbenix.obtenix.common.util;

import com.renbenix.util.HexUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
  private static final String AES_CBC_ALG = "AES/CBC/PKCS5Padding";

  public static String generateKey() {
    byte[] key = new byte[16];
    SecureRandom rand = new SecureRandom();
    for (int i = 0; i < key.length; i++) {
      // nextInt(256) gives 0 to 255, and the cast wraps the upper half into negative bytes, so 200
      // becomes -56.
      key[i] = (byte) rand.nextInt(256);
    }

    return HexUtil.parseByte2HexStr(key);
  }

  public static String generateIV() {
    byte[] iv = new byte[16];
    SecureRandom rand = new SecureRandom();
    for (int i = 0; i < iv.length; i++) {
      iv[i] = (byte) rand.nextInt(256);
    }
    return HexUtil.parseByte2HexStr(iv);
  }

  /**
   * Returns null, after printing the stack trace, when the key is not 16, 24 or 32 bytes or the IV
   * is not 16 bytes.
   */
  public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
    byte[] b = null;
    try {
      Cipher cipher = Cipher.getInstance(AES_CBC_ALG);
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      b = cipher.doFinal(data);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return b;
  }

  /**
   * Padding errors from a wrong key or altered data also yield null.
   */
  public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
    byte[] b = null;
    try {
      Cipher cipher = Cipher.getInstance(AES_CBC_ALG);
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      b = cipher.doFinal(data);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return b;
  }
}
