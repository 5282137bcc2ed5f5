/*
 * Wraps Toast.makeText so callers on any thread, including worker threads with no Looper, can
 * raise a toast with one call.
 */
package com.renbenix.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	public static void makeText(Context context, String text, int duration) {
		// 主线程等已有消息循环的线程直接显示；其他线程要自己的消息循环，此时不再返回
		boolean hasLooper = Looper.myLooper() != null;
		if (!hasLooper)
			Looper.prepare();
		Toast.makeText(context, text, duration).show();
		if (!hasLooper)
			Looper.loop();
	}

}
