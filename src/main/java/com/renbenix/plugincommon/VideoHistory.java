/*
 * Plain data holder for one video-history record with a contact, kept in private fields and read
 * and written only through the getters and setters below. DataTest fills contactid, time,
 * duration, msg_content and readflag, stores the record in the history database and reads the same
 * values back.
 */
package com.renbenix.plugincommon;

/**
 * One entry of the video history with a contact.
 */
public class VideoHistory {
	private String contactid;
	private String time;
	private int duration;
	private String videomessagefile;
	private int msg_type;
	private String msg_content;
	private int isownerfirst;
	private int isvideomessage;
	/**
	 * An int flag; in DataTest a row stored with 0 reads back as 1 after DBOperate.setHistoryRead
	 * is called for its contact and exact time, while rows with other times keep 0.
	 */
	private int readflag;

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getVideomessagefile() {
		return videomessagefile;
	}

	public void setVideomessagefile(String videomessagefile) {
		this.videomessagefile = videomessagefile;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public int getIsownerfirst() {
		return isownerfirst;
	}

	public void setIsownerfirst(int isownerfirst) {
		this.isownerfirst = isownerfirst;
	}

	public int getIsvideomessage() {
		return isvideomessage;
	}

	public void setIsvideomessage(int isvideomessage) {
		this.isvideomessage = isvideomessage;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}
}
