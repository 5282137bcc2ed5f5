// Stands in for the DL dynamic-load framework (com.ryg.*), which no registry serves.
// It reads plug-in APKs through the package manager and starts their activities in the host's
// proxy activity. No plug-in code runs here (there is no dex loader), so a plug-in service
// "runs" by being recorded as started until it is stopped.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DLPluginManager {

    private static final String TAG = "DLPluginManager";
    private static DLPluginManager sInstance;

    private Context mContext;
    private final Map<String, DLPluginPackage> mPackages = new HashMap<String, DLPluginPackage>();
    private final Set<String> mRunningServices = new HashSet<String>();

    private DLPluginManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager(context);
        } else {
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    /** Reads the APK at path; null when it cannot be read. */
    public synchronized DLPluginPackage loadApk(String path) {
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        if (info == null) {
            Log.e(TAG, "cannot read plugin " + path);
            return null;
        }
        DLPluginPackage pluginPackage = new DLPluginPackage(path, info);
        mPackages.put(info.packageName, pluginPackage);
        return pluginPackage;
    }

    public synchronized DLPluginPackage getPackage(String packageName) {
        return mPackages.get(packageName);
    }

    /** Forgets all loaded plug-ins and their services. */
    public synchronized void clear() {
        mPackages.clear();
        mRunningServices.clear();
    }

    /** The intent's class, else the plug-in's first activity; a leading '.' gets the package. */
    private String getPluginActivityFullPath(DLIntent dlIntent, DLPluginPackage pluginPackage) {
        String className = dlIntent.getPluginClass();
        if (className == null) {
            className = pluginPackage.defaultActivity;
        }
        if (className != null && className.startsWith(".")) {
            className = dlIntent.getPluginPackage() + className;
        }
        return className;
    }

    private void performStartActivityForResult(Context context, DLIntent dlIntent, int requestCode) {
        if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(dlIntent, requestCode);
        } else {
            context.startActivity(dlIntent);
        }
    }

    /** Starts a service the plug-in declares; false when it is not loaded or has no such service. */
    public synchronized boolean startPluginService(Context context, DLIntent dlIntent) {
        DLPluginPackage pluginPackage = mPackages.get(dlIntent.getPluginPackage());
        String className = dlIntent.getPluginClass();
        if (pluginPackage == null || className == null || pluginPackage.packageInfo.services == null) {
            Log.e(TAG, "no plugin service " + dlIntent.getPluginPackage() + "/" + className);
            return false;
        }
        for (ServiceInfo si : pluginPackage.packageInfo.services) {
            if (className.equals(si.name)) {
                mRunningServices.add(pluginPackage.packageName + "/" + className);
                Log.i(TAG, "plugin service started: " + className);
                return true;
            }
        }
        Log.e(TAG, "no plugin service " + dlIntent.getPluginPackage() + "/" + className);
        return false;
    }

    public synchronized void stopPluginService(Context context, DLIntent dlIntent) {
        if (mRunningServices.remove(dlIntent.getPluginPackage() + "/" + dlIntent.getPluginClass())) {
            Log.i(TAG, "plugin service stopped: " + dlIntent.getPluginClass());
        }
    }

    public synchronized boolean isPluginServiceRunning(String pluginPackage, String className) {
        return mRunningServices.contains(pluginPackage + "/" + className);
    }
}
