/*
 * Started, never bound (onBind gives null); each start command asks MyApplication to keep the
 * daemon service, and START_STICKY has the system restart it after a kill.
 */
package com.renbenix.obtenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renbenix.obtenix.MyApplication;

/** 家居/设备模式下常驻，每次启动时确认守护进程还在 */
public class MainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyApplication.application.keepDeamonService();
        return START_STICKY;
    }
}
