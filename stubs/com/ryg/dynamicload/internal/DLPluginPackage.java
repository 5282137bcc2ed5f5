// Stands in for the DL dynamic-load framework (com.ryg.*), which no registry serves:
// one loaded plug-in APK as read from its manifest.
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {

    public final String packageName;
    public final String path;
    public final PackageInfo packageInfo;
    /** the plug-in's first activity, or null when it declares none */
    public final String defaultActivity;

    DLPluginPackage(String path, PackageInfo packageInfo) {
        this.packageName = packageInfo.packageName;
        this.path = path;
        this.packageInfo = packageInfo;
        if (packageInfo.activities != null && packageInfo.activities.length > 0) {
            this.defaultActivity = packageInfo.activities[0].name;
        } else {
            this.defaultActivity = null;
        }
    }
}
