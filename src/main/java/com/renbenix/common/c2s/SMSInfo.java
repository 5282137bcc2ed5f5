package com.renbenix.common.c2s;

/**
 * An SMS that the server sends for the user.
 */
public class SMSInfo {
	private String content;
	private String phonenum;

	public void setContent(String content) {
		this.content = content;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
}
