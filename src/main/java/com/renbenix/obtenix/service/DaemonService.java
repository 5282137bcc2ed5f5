/*
 * Three paths call keepApp: the binder's startService, onUnbind, and a check Runnable that
 * onStartCommand starts and reposts every CHECK_INTERVAL until onDestroy. keepApp reads the app
 * status shared across processes and starts LogoActivity when the app should run but its process
 * is gone.
 */
package com.renbenix.obtenix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.util.ServiceUtil;

/**
 * 守护进程(:daemon)里的服务，这里 MyApplication.application 为空。应用已启动(APPSTATUS 为
 * APP_STARTED)而主进程不在时，重新拉起应用：应用告诉包名时、绑定断开时(主进程死后)，
 * 以及作为已启动的服务时每隔几秒查一次。
 */
public class DaemonService extends Service {

    private static final String TAG = "DaemonService";
    private static final long CHECK_INTERVAL = 5000;

    /**
     * Created with the looper of the thread that builds the service, so the checks run there.
     */
    private final Handler handler = new Handler();
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            keepApp(getPackageName());
            // Reposts itself, so the check repeats every 5000 ms until the callback is removed.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    private final StrongService.Stub binder = new StrongService.Stub() {
        @Override
        public void startService(String packageName) {
            keepApp(packageName);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        keepApp(getPackageName());
        // Returning false asks for no onRebind call later.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the callback first keeps repeated start commands from stacking several check
        // loops; run() checks at once and schedules the next check.
        handler.removeCallbacks(check);
        check.run();
        // START_STICKY lets the system recreate the service after it is killed; the intent may
        // then be null, which is harmless because it is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    private void keepApp(String packageName) {
        SharedPreferences preferences = getSharedPreferences("renbenix.service",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        int status = preferences.getInt("APPSTATUS", MyApplication.APP_STOPED);
        if (status == MyApplication.APP_STARTED && !ServiceUtil.isProessRunning(this, packageName)) {
            Log.i(TAG, "restart " + packageName);
            Intent start = new Intent(this, LogoActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(start);
        }
    }
}
