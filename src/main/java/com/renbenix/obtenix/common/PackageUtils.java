/*
 * Turns one component of this app, given by class name, to the default or disabled state through
 * PackageManager.
 */
package com.renbenix.obtenix.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Switches one of the app's own components (such as the boot receiver) on or off.
 */
public class PackageUtils {

	public static void setComponentDefault(Context context, String className) {
		setComponentState(context, className, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
	}

	public static void setComponentDisable(Context context, String className) {
		setComponentState(context, className, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private static void setComponentState(Context context, String className, int state) {
		// DONT_KILL_APP keeps the app's process running while the setting changes; the DEFAULT
		// state returns the component to what its manifest says.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, className), state,
				PackageManager.DONT_KILL_APP);
	}
}
