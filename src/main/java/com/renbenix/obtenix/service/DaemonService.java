package com.renbenix.obtenix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.util.ServiceUtil;

/**
 * 守护进程(:daemon)里的服务，这里 MyApplication.application 为空。应用已启动(APPSTATUS 为
 * APP_STARTED)而主进程不在时，重新拉起应用。
 */
public class DaemonService extends Service {

    private static final String TAG = "DaemonService";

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
    public int onStartCommand(Intent intent, int flags, int startId) {
        keepApp(getPackageName());
        return START_STICKY;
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
