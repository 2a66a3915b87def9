/*
 * Holds only the text it is given: no method formats or checks anything, so callers must keep the
 * two-digit times and the seven weekday flags themselves.
 */
package com.selbenix.moudle.w18.bean;

import java.io.Serializable;

/**
 * One timed arm/disarm slot of a W18: the arm (start) and disarm (end) times as two-digit text,
 * and the weekdays as seven flags, Sunday first.
 */
public class TimingDisarmBean implements Serializable {

	private String startHour;
	private String startMinute;
	private String endHour;
	private String endMinute;
	/**
	 * Weekday flags in the order the class comment gives; nothing here checks that there are seven
	 * of them.
	 */
	private String xingqi;

	public String getStartHour() {
		return startHour;
	}

	public void setStartHour(String startHour) {
		this.startHour = startHour;
	}

	public String getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(String startMinute) {
		this.startMinute = startMinute;
	}

	public String getEndHour() {
		return endHour;
	}

	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}

	public String getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(String endMinute) {
		this.endMinute = endMinute;
	}

	public String getXingqi() {
		return xingqi;
	}

	public void setXingqi(String xingqi) {
		this.xingqi = xingqi;
	}
}
