/*
 * Holds the fields of one reminder, each filled through its own setter; the class has no getters.
 */
package com.renbenix.common.c2c;

/**
 * A reminder that a contact set on this device.
 */
public class RemoteTimer {
	private int type;
	private String mms;
	private long period;
	private long delay;
	/**
	 * weeks and enable are kept as text exactly as set; nothing here parses or checks them.
	 */
	private String weeks;
	private String enable;
	private String name;

	public void setType(int type) {
		this.type = type;
	}

	public void setMms(String mms) {
		this.mms = mms;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setName(String name) {
		this.name = name;
	}
}
