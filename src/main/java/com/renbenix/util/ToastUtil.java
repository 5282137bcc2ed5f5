package com.renbenix.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	public static void makeText(Context context, String text, int duration) {
		Looper.prepare();
		Toast.makeText(context, text, duration).show();
		Looper.loop();
	}

}
