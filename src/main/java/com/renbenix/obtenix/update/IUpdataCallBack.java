/*
 * Receives a single notice when the update flow ends without installing.
 */
package com.renbenix.obtenix.update;

public interface IUpdataCallBack {
	public void notUpdata();
}
