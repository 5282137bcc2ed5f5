/*
 * Computes the 16-byte MD5 digest of a byte array, or returns null if hashing fails, for instance
 * on null input.
 */
package com.renbenix.obtenix.common.util;

import java.security.MessageDigest;

public class MD5Util {
  public static byte[] MD5(byte[] data) {
    byte[] b = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(data);
      b = md.digest();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return b;
  }
}
