/*
 * Carries one contact's data as plain fields with a getter and setter each, and copies itself
 * through clone; every field is a long, an int or a String, so a copy shares nothing that can
 * change.
 */
package com.renbenix.common.bean;

/**
 * A contact: user_online 1 is offline, 2 online; user_type 2 is not a main user.
 */
public class FriendInfo implements Cloneable {
	private long friend_id;
	private String friend_alias_name;
	private int friend_flag;
	private String topic_tome;
	private String topic_aboutme;
	private String client_version;
	private String dev_status;
	private int user_online;
	private int user_type;
	private String user_tel;

	public long getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(long friend_id) {
		this.friend_id = friend_id;
	}

	public String getFriend_alias_name() {
		return friend_alias_name;
	}

	public void setFriend_alias_name(String friend_alias_name) {
		this.friend_alias_name = friend_alias_name;
	}

	public int getFriend_flag() {
		return friend_flag;
	}

	public void setFriend_flag(int friend_flag) {
		this.friend_flag = friend_flag;
	}

	public String getTopic_tome() {
		return topic_tome;
	}

	public void setTopic_tome(String topic_tome) {
		this.topic_tome = topic_tome;
	}

	public String getTopic_aboutme() {
		return topic_aboutme;
	}

	public void setTopic_aboutme(String topic_aboutme) {
		this.topic_aboutme = topic_aboutme;
	}

	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}

	public String getDev_status() {
		return dev_status;
	}

	public void setDev_status(String dev_status) {
		this.dev_status = dev_status;
	}

	public int getUser_online() {
		return user_online;
	}

	public void setUser_online(int user_online) {
		this.user_online = user_online;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	/**
	 * Object.clone copies each field; because the fields are primitives or immutable Strings,
	 * changing the copy through its setters leaves the original as it was.
	 */
	@Override
	public FriendInfo clone() {
		try {
			return (FriendInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw here; the
			// AssertionError only keeps the checked exception out of the signature.
			throw new AssertionError(e);
		}
	}
}
