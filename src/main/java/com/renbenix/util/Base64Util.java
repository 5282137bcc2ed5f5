package com.renbenix.util;

import android.util.Base64;

public class Base64Util {

	/** Base64 text, line breaks allowed (keys carry them), to bytes. */
	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
