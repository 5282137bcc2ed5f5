/*
 * Wraps a list of FriendInfo entries; the list is null until setFriendlst is called.
 */
package com.renbenix.common.c2s;

import com.renbenix.common.bean.FriendInfo;

import java.util.List;

public class FriendListResult {
	List<FriendInfo> friendlst;

	public List<FriendInfo> getFriendlst() {
		return friendlst;
	}

	public void setFriendlst(List<FriendInfo> friendlst) {
		this.friendlst = friendlst;
	}
	
	

}
