// Stands in for the DL dynamic-load framework (com.ryg.*), which no registry serves:
// the intent that names a plug-in package and, optionally, one of its classes.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {

    private String mPluginPackage;
    private String mPluginClass;

    public DLIntent(String pluginPackage) {
        super();
        mPluginPackage = pluginPackage;
    }

    public DLIntent(String pluginPackage, String pluginClass) {
        super();
        mPluginPackage = pluginPackage;
        mPluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return mPluginPackage;
    }

    String getPluginClass() {
        return mPluginClass;
    }
}
