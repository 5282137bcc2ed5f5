/*
 * Thin wrappers over android.util.Log for each level, all gated by one static isPrint flag.
 */
package com.renbenix.util;

import android.util.Log;

/**
 * log 信息管理，logCat输出
 */
public class LogUtil {
	
	/**
	 * When false, every method here logs nothing.
	 */
	private static boolean isPrint = true;
	
	public static void i(String TAG, String msg) {
		if (isPrint) {
			Log.i(TAG, msg);
		}	
	}
	
	public static void w(String TAG, String msg) {
		if (isPrint) {
			Log.w(TAG, msg);
		}	
	}
	
	public static void e(String TAG, String msg) {
		if (isPrint) {
			Log.e(TAG, msg);
		}	
	}
	
	public static void d(String TAG, String msg) {
		if (isPrint) {
			Log.d(TAG, msg);
		}	
	}
	
	public static void v(String TAG, String msg) {
		if (isPrint) {
			Log.v(TAG, msg);
		}	
	}
}
