/*
 * Starts a named HandlerThread and returns a Handler on its looper; quitHandlerThread drops queued
 * work and quits that looper, ending the thread.
 */
package com.talratix.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadUtils {
    public static Handler getHandlerThread(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        // start must run before getLooper, which waits for the looper to be ready.
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void quitHandlerThread(Handler handler) {
        if (handler != null) {
            // 清除这个handler的所有消息
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit(); // 结束这个独立的线程
        }
    }
}
