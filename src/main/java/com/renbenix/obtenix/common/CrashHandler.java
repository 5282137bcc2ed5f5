/*
 * Works against MyApplication, using its start time, global map, log and restart, so the
 * constructor cast needs that Application subclass. The stack trace is logged on every crash; the
 * preference marks are only written for early crashes.
 */
package com.renbenix.obtenix.common;

import android.app.Application;
import android.widget.Toast;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.phone.R;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.ToastUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：异常写入日志；启动 10 分钟内的崩溃记下来(exception_in_10m、当时插件版本
 * exception_plugin_ver)，下次启动改用 bak.apk，并且只接受比出错版本更新的插件；提示后重启。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final long TEN_MINUTES = 10 * 60 * 1000;
    /** 重启前留给提示的时间 */
    private static final long TOAST_TIME = 2000;

    private final MyApplication application;

    public CrashHandler(Application application) {
        this.application = (MyApplication) application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        application.addLog("uncaught exception in " + thread.getName() + ":\r\n" + stack);

        // Time since startup: a crash 9 minutes in gives 540000 ms, under 600000, so it is marked;
        // one at 11 minutes is not.
        if (System.currentTimeMillis() - application.getStartTime() < TEN_MINUTES) {
            PreferenceUtil.getInstance().setBoolean("exception_in_10m", true);
            // The key "plugin_verion" is read as it stands; when it is absent, the earlier stored
            // version stays untouched while the flag is still set.
            Object pluginVersion = application.getGlobalMap().get("plugin_verion");
            if (pluginVersion != null) {
                PreferenceUtil.getInstance().setString("exception_plugin_ver", pluginVersion.toString());
            }
            application.addLog("exception in 10 minutes, plugin version:" + pluginVersion);
        }

        new Thread() {
            @Override
            public void run() {
                ToastUtil.makeText(application, application.getString(R.string.exception_toast), Toast.LENGTH_LONG);
            }
        }.start();
        // Blocks the crashing thread for TOAST_TIME so the notice can show before the restart.
        try {
            Thread.sleep(TOAST_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        application.reStartForce(1000);
    }
}
