/*
 * Returns the 16-byte MD5 digest of a byte array, or null when any exception occurs, including a
 * null input.
 */
package com.renbenix.util;

import java.security.MessageDigest;

public class MD5Util {


	public static byte[] MD5(byte[] msg) {

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(msg);
			return md5.digest();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
