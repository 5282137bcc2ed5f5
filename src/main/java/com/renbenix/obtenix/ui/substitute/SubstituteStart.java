/*
 * Prepares and launches the plugin APK kept as substitute.apk in the plugin folder. init makes
 * sure a usable copy exists, restoring from assets or a backup as isNewApk decides. It then
 * records host and plugin versions, loads the APK into DLPluginManager, remembers its package name
 * and starts the plugin's init service. start later opens the plugin's entry activity inside
 * SafeDLProxyActivity. It calls private DLPluginManager methods through reflection. mContext is
 * set only by init, so init must run before start and the version helpers.
 */
package com.renbenix.obtenix.ui.substitute;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.util.FileUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.FolderGetter;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ryg.utils.DLUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SubstituteStart {
    private static Context mContext;


    public static void init(Context context) {
        MyApplication.application.addLog("init SubstituteStart");
        mContext = context;

        String folder = FolderGetter.getPluginFolder(5242880);
        Log.d("main", "pluginFolder:" + folder);
        File ff = new File(folder);
        // mkdir creates only the last folder level.
        if(!ff.exists())
            ff.mkdir();

        File out = new File(folder + "/substitute.apk");

        File bak = new File(folder + "/bak.apk");

        try {
            // With no APK on disk the bundled assets copy is used. If copying fails or the file is
            // still missing, init returns without loading, though the finally block still runs.
            if(!out.exists()) {
                try {
                    MyApplication.application.addLog("no plugin,use assets plugin");
                    FileUtils.copyAssetFileToFiles(context, "plugin/substitute.apk", folder + "/substitute.apk");
                    out = new File(folder + "/substitute.apk");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                if (!out.exists()) {
                    return;
                }
            } else {
                // A true result from isNewApk means the file on disk is overwritten with the
                // assets copy.
                if(isNewApk(out.getAbsolutePath(), bak.getAbsolutePath())){
                    try {
                        MyApplication.application.addLog("use assets plugin");
                        FileUtils.copyAssetFileToFiles(context, "plugin/substitute.apk", folder + "/substitute.apk");
                        out = new File(folder + "/substitute.apk");
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (!out.exists()) {
                        return;
                    }
                }
            }

            // getPluginVersion must run before the next line, which reads "plugin_verion" from the
            // global map.
            getMainVersion();
            getPluginVersion(out.getAbsolutePath());

            // Compares the stored version with the current one. For example, a stored "12" against
            // a current 13 stores "13" and sets is_new_plugin. On the first run the stored value
            // is "", so the plugin always counts as new.
            if (!PreferenceUtil.getInstance().getString("plugin_ver", "").equals(MyApplication.application.getGlobalMap().get("plugin_verion").toString())) {
                PreferenceUtil.getInstance().setString("plugin_ver", MyApplication.application.getGlobalMap().get("plugin_verion").toString());
                PreferenceUtil.getInstance().setBoolean("is_new_plugin", true);
                MyApplication.application.addLog("new plugin:" + MyApplication.application.getGlobalMap().get("plugin_verion").toString());
            }

            // Previously loaded plugins are cleared before the APK is loaded again.
            DLPluginManager.getInstance(mContext).clear();

            DLPluginManager.getInstance(mContext).loadApk(out.getAbsolutePath());
            PackageInfo packageInfo = DLUtils.getPackageInfo(mContext, out.getAbsolutePath());
            MyApplication.application.setPluginPakageName(packageInfo.packageName);

            DLPluginManager.getInstance(mContext).startPluginService(mContext, new DLIntent(MyApplication.application.getPluginPakageName(), "com.renbenix.plugin.substitute.InitPluginService"));
        }finally {
            // The flag is reset whether loading succeeded or threw. The rollback in isNewApk that
            // checks it applies only if it is set to true again before the next init.
            PreferenceUtil.getInstance().setBoolean("exception_in_10m", false);
        }
    }

    /**
     * Puts the host's versionName into the global map; a failed lookup only prints the stack
     * trace.
     */
    private static void getMainVersion() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            MyApplication.application.getGlobalMap().put("main_verion_str", packageInfo.versionName);
            MyApplication.application.addLog("main_verion_str:" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the plugin's versionName, then stores the larger of its versionCode and the saved
     * "exception_plugin_ver" as "plugin_verion". For example, a saved 15 against code 12 stores
     * 15, while a saved 10 stores 12. A non-numeric saved value makes parseInt throw.
     */
    private static void getPluginVersion(String path){
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        MyApplication.application.getGlobalMap().put("plugin_verion_str", packageInfo.versionName);
        MyApplication.application.addLog("plugin_verion_str:" + packageInfo.versionName);

        int wrongVer = Integer.parseInt(PreferenceUtil.getInstance().getString("exception_plugin_ver", "0"));
        if(wrongVer > packageInfo.versionCode) {
            MyApplication.application.addLog("wrongVer:" + wrongVer);
            MyApplication.application.getGlobalMap().put("plugin_verion", wrongVer);

        } else {
            MyApplication.application.addLog("plugin_verion:" + packageInfo.versionCode);
            MyApplication.application.getGlobalMap().put("plugin_verion", packageInfo.versionCode);
        }
    }


    /**
     * The package name is read from the APK archive on disk. The request code -1 is passed on as
     * is.
     */
    public static void start(Context context) {
        MyApplication.application.addLog("start SubstituteStart");
        String folder = FolderGetter.getPluginFolder(0);
        File ff = new File(folder);
        if(!ff.exists())
            ff.mkdir();

        File out = new File(folder + "/substitute.apk");

        startSafeProxy(context, new DLIntent(DLUtils.getPackageInfo(context, out.getAbsolutePath()).packageName), -1);
    }

    /**
     * Returns true when the assets copy should replace the APK. If the archive is unreadable or
     * the exception flag is set, a backup replaces the APK; with no backup, or an unreadable
     * restored file, it returns true. It also returns true when the host package name does not
     * start with the plugin's package name, or when the host versionCode is higher than the
     * plugin's.
     */
    private static boolean isNewApk(String apkPath, String bakPath) {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        if(packageInfo == null || PreferenceUtil.getInstance().getBoolean("exception_in_10m", false)) {
            File apk = new File(apkPath);
            File bak = new File(bakPath);
            if(!bak.exists()){
                return true;
            } else {
                // The old file is deleted first, so the backup can be renamed into its place.
                apk.delete();
                bak.renameTo(apk);

                packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
                if(packageInfo == null ) {
                    return true;
                }

            }
        }

        if(mContext.getPackageName().startsWith(packageInfo.packageName) == false) {
            return true;
        }

        try {
            PackageInfo mInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            if(mInfo.versionCode > packageInfo.versionCode) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getNewVersionApk(String apkPath) {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        try {
            PackageInfo mInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return apkPath;
    }

    /**
     * An empty package name throws. A package not loaded into DLPluginManager returns silently.
     * Otherwise the plugin activity class and package are added as extras and SafeDLProxyActivity
     * is started in a new task.
     */
    private static void startSafeProxy(Context context, DLIntent dlIntent, int requestCode) {
        String packageName = dlIntent.getPluginPackage();
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("disallow null packageName.");
        }
        DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).getPackage(packageName);
        if (dlPluginPackage == null) {
            return;
        }
        dlIntent.putExtra("extra.class", getPluginActivityFullPath(context, dlIntent, dlPluginPackage));
        dlIntent.putExtra("extra.package", packageName);

        dlIntent.setClass(mContext, SafeDLProxyActivity.class);
        dlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.d("main", "performStartActivityForResult");
        performStartActivityForResult(context, dlIntent, requestCode);
    }

    /**
     * Calls DLPluginManager's non-public performStartActivityForResult by reflection. Any failure,
     * including an exception thrown inside it and wrapped as InvocationTargetException, is only
     * logged, and no activity starts.
     */
    public static void performStartActivityForResult(Context context, DLIntent dlIntent, int requestCode) {
        DLPluginManager dlPluginManager = DLPluginManager.getInstance(context);
        Class<? extends DLPluginManager> class_ = dlPluginManager.getClass();
        try{
            Method mi = class_.getDeclaredMethod("performStartActivityForResult", Context.class, DLIntent.class, int.class);
            mi.setAccessible(true);
            mi.invoke(dlPluginManager, context, dlIntent, requestCode);
            Log.d("main", "performStartActivityForResult end");
        } catch (IllegalAccessException e) {
            Log.e("main", "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the plugin activity class name through DLPluginManager's non-public method and
     * returns null if the reflective call fails.
     */
    public static String getPluginActivityFullPath(Context context, DLIntent dlIntent, DLPluginPackage dlPluginPackage) {
        DLPluginManager dlPluginManager = DLPluginManager.getInstance(context);
        Class<? extends DLPluginManager> class_ = dlPluginManager.getClass();
        try{
            Method mi = class_.getDeclaredMethod("getPluginActivityFullPath", DLIntent.class, DLPluginPackage.class);
            mi.setAccessible(true);
            return (String) mi.invoke(dlPluginManager, dlIntent, dlPluginPackage);
        } catch (IllegalAccessException e) {
            Log.e("main", "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Stops the init service of the plugin package recorded by init.
     */
    public static void stop(Context context) {
        DLPluginManager.getInstance(context).stopPluginService(context, new DLIntent(MyApplication.application.getPluginPakageName(), "com.renbenix.plugin.substitute.InitPluginService"));
    }

}
