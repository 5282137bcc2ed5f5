/*
 * Picks a folder with at least needBytes free for plugin files and remembers it, so later calls
 * return the same folder while it still has room.
 */
package com.renbenix.obtenix.common;

import android.content.Context;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.util.PreferenceUtil;

import java.io.File;

/**
 * 插件目录：先用记住的目录(preference "plugin_folder")，空间不够时依次试应用私有目录、
 * 应用外部存储目录，选中的目录记下来。都不够时返回 ""。
 */
public class FolderGetter {

    private static final String PLUGIN_FOLDER = "plugin_folder";

    public static String getPluginFolder(long needBytes) {
        String saved = PreferenceUtil.getInstance().getString(PLUGIN_FOLDER, "");
        // The saved folder wins only while it has room; otherwise the search starts again and may
        // save a different folder.
        if (!saved.isEmpty() && hasSpace(new File(saved), needBytes)) {
            return saved;
        }

        Context context = MyApplication.application;
        File[] candidates = new File[] {
                context.getDir("plugin", Context.MODE_PRIVATE),
                context.getExternalFilesDir("plugin")
        };
        // getExternalFilesDir can return null when external storage is not available, hence the
        // null check.
        for (File dir : candidates) {
            if (dir != null && hasSpace(dir, needBytes)) {
                String folder = dir.getAbsolutePath();
                PreferenceUtil.getInstance().setString(PLUGIN_FOLDER, folder);
                return folder;
            }
        }
        MyApplication.application.addLog("no plugin folder with " + needBytes + " bytes free");
        return "";
    }

    private static boolean hasSpace(File dir, long needBytes) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // mkdirs may fail; isDirectory then returns false, so a folder that could not be made
        // counts as having no space.
        return dir.isDirectory() && dir.getUsableSpace() >= needBytes;
    }
}
