/*
 * Checks whether a process of the given name is among the running app processes that the
 * ActivityManager reports, matching the name exactly.
 */
package com.renbenix.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

	/** Whether a process of that name runs, e.g. the app's ":daemon" process. */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		// getRunningAppProcesses can answer null instead of a list; that case counts as not
		// running.
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals(processName)) {
				return true;
			}
		}
		return false;
	}
}
