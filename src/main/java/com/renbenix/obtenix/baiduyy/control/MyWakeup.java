/*
 * Wraps one speech EventManager: the constructor hooks a listener that turns wakeup events into
 * IWakeupListener.onSuccess calls and logs errors, start sends the settings as JSON, and release
 * sends the stop event.
 */
package com.renbenix.obtenix.baiduyy.control;

import android.content.Context;
import android.util.Log;

import com.baidu.speech.EventManager;
import com.renbenix.obtenix.baiduyy.wakeup.IWakeupListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** 语音唤醒：start 按参数（kws-file 为唤醒词文件）开始监听，听到唤醒词交给 listener，release 停止 */
public class MyWakeup {
	private static final String TAG = "MyWakeup";

	private EventManager wp;

	public MyWakeup(Context context, final IWakeupListener listener) {
		wp = new EventManager(context);
		wp.registerListener(new EventManager.EventListener() {
			@Override
			public void onEvent(String name, String params) {
				try {
					// Only wakeup and error events are handled; any other event name is dropped.
					// If the wakeup JSON has no "word", getString throws and the catch below logs
					// it, so onSuccess is not called.
					if (EventManager.EVENT_WAKEUP.equals(name)) {
						listener.onSuccess(new JSONObject(params).getString("word"));
					} else if (EventManager.EVENT_ERROR.equals(name)) {
						Log.e(TAG, "唤醒出错: " + new JSONObject(params).optString("errorDesc"));
					}
				} catch (JSONException e) {
					Log.e(TAG, "唤醒事件解析失败: " + params, e);
				}
			}
		});
	}

	public void start(Map<String, Object> params) {
		// Each map entry becomes one JSON key, so the keys must be ones the wakeup engine reads.
		String json = new JSONObject(params).toString();
		Log.i(TAG, "开始唤醒: " + json);
		wp.send(EventManager.WAKEUP_START, json);
	}

	public void release() {
		Log.i(TAG, "停止唤醒");
		wp.send(EventManager.WAKEUP_STOP, null);
	}
}
