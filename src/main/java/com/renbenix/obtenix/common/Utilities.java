/*
 * Holds the main server address read from resources and posts toasts to the main thread.
 */
package com.renbenix.obtenix.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.phone.R;

public class Utilities {

    /** 服务器地址，版本文件等路径接在后面 */
    private static String mainServer;

    /** 读取服务器设置 */
    public static void init() {
        // init must run before getIPAddress, which returns null until then.
        mainServer = MyApplication.application.getString(R.string.MAIN_SERVER);
    }

    public static String getIPAddress() {
        return mainServer;
    }

    /** 任意线程可调用：提示放到主线程显示 */
    public static void showToast(final String text, final Context context) {
        // A new Handler on the main looper is made on each call; the toast shows after the current
        // main-thread work ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
