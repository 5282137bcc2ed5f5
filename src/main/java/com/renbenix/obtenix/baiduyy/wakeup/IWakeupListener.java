/*
 * Receives the wake word as text, once for each wakeup event that MyWakeup reads.
 */
package com.renbenix.obtenix.baiduyy.wakeup;

/** 唤醒词被听到时的回调 */
public interface IWakeupListener {
	void onSuccess(String word);
}
