package com.renbenix.obtenix;

import android.os.Environment;

import com.renbenix.util.PreferenceUtil;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/** The app as a phone starts it: external storage mounted, then MyApplication.onCreate. */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric keeps static state between tests: the preferences of an earlier test's app go
        try {
            Field f = PreferenceUtil.class.getDeclaredField("preference");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
