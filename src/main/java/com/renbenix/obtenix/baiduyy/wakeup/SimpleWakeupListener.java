/*
 * Bridges wakeup callbacks to a Handler so the word is handled on that handler's thread.
 */
package com.renbenix.obtenix.baiduyy.wakeup;

import android.os.Handler;
import android.util.Log;

/** 把听到的唤醒词作为 Message 的 obj 发给 handler */
public class SimpleWakeupListener implements IWakeupListener {
	private static final String TAG = "SimpleWakeupListener";
	/** 发给 handler 的唤醒消息 */
	public static final int MSG_WAKEUP = 1;

	private Handler handler;

	public SimpleWakeupListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String word) {
		Log.i(TAG, "唤醒成功，唤醒词: " + word);
		// obtainMessage puts the word in obj with what MSG_WAKEUP; the receiver must cast obj back
		// to String.
		handler.sendMessage(handler.obtainMessage(MSG_WAKEUP, word));
	}
}
