/*
 * Turns Base64 key text into RSA key objects and runs single-block RSA with PKCS1 padding in
 * either direction. getPublicKey expects X.509-encoded bytes and getPrivateKey expects
 * PKCS#8-encoded bytes. Every method prints the stack trace and returns null on failure instead of
 * throwing.
 */
package com.renbenix.obtenix.common.util;

import com.renbenix.util.Base64Util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
  public static PublicKey getPublicKey(String key) {
    PublicKey p = null;
    try {
      byte[] keyBytes = Base64Util.decode(key);

      X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      p = keyFactory.generatePublic(x509KeySpec);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return p;
  }

  public static PrivateKey getPrivateKey(String key) {
    PrivateKey p = null;
    try {
      byte[] keyBytes = Base64Util.decode(key);

      PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      p = keyFactory.generatePrivate(pkcs8KeySpec);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return p;
  }

  /**
   * Either key type works. Encrypting with a private key gives a block that the matching public
   * key decrypts, which CipherUtil uses for its digest.
   */
  public static byte[] encrypt(Key key, byte[] message) {
    byte[] b = null;
    try {
      // ECB mode here covers a single block, so the message can be at most the modulus length
      // minus 11 bytes.
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      b = cipher.doFinal(message);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return b;
  }

  public static byte[] decrypt(Key key, byte[] message) {
    byte[] b = null;

    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      b = cipher.doFinal(message);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return b;
  }
}
