/*
 * Saves and loads one RemoteSettingNotification under the "remotesetting" preference key through
 * JsonUtils.
 */
package com.renbenix.obtenix.remotesetting;

import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

/**
 * Keeps the remote setting in the preferences as JSON.
 */
public class RemotesettingOpt {

	private static final String KEY = "remotesetting";

	public static void setRemoteSetting(RemoteSettingNotification setting) {
		// null clears the key, so getRemoteSetting then returns null again.
		if (setting == null) {
			PreferenceUtil.getInstance().remove(KEY);
		} else {
			PreferenceUtil.getInstance().setString(KEY, JsonUtils.objectToJson(setting));
		}
	}

	public static RemoteSettingNotification getRemoteSetting() {
		String json = PreferenceUtil.getInstance().getString(KEY, "");
		// An empty or missing value is treated the same way: no setting.
		if (json.isEmpty()) {
			return null;
		}
		return JsonUtils.jsonToBean(json, RemoteSettingNotification.class);
	}
}
