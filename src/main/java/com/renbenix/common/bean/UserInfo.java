/*
 * Holds this device's own user (id, phone, name, online state) and the list of ICE servers that
 * goes with it.
 */
package com.renbenix.common.bean;

import com.renbenix.common.IceServer;

import java.util.LinkedList;

/**
 * The user of this device.
 */
public class UserInfo {
	private long id;
	private String user_tel;
	private String user_name;
	private int user_online;
	private LinkedList<IceServer> iceServers;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getUser_online() {
		return user_online;
	}

	public void setUser_online(int user_online) {
		this.user_online = user_online;
	}

	/**
	 * Creates the list on first use, so it never returns null and a caller can add servers
	 * straight to the returned list; after setIceServers(null) the next call starts a new empty
	 * list.
	 */
	public LinkedList<IceServer> getIceServers() {
		if (iceServers == null) {
			iceServers = new LinkedList<IceServer>();
		}
		return iceServers;
	}

	public void setIceServers(LinkedList<IceServer> iceServers) {
		this.iceServers = iceServers;
	}
}
