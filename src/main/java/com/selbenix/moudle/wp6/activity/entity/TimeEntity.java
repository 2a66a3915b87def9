/*
 * As filled by TimingActivity, holds one timer slot: hour as a two-digit decimal string with the
 * disabled offset removed, enable for that offset, minute as two raw hex characters, week as an
 * 8-character bit string, and cmdHex as the full raw value.
 */
package com.selbenix.moudle.wp6.activity.entity;

import com.selbenix.util.HexUtil;

public class TimeEntity{

	private String hour;

	private String minute;

	private String week;

	private boolean enable;
	
	private String cmdHex;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getCmdHex() {
		return cmdHex;
	}

	public void setCmdHex(String cmdHex) {
		this.cmdHex = cmdHex;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	/**
	 * Joins hour, minute and week turned back into hex; enable and cmdHex take no part in the
	 * result.
	 */
	public String toHexString(){
		return hour+minute+HexUtil.binaryToHex(week);
	}

	@Override
	public String toString() {
		return "TimeEntity [hour=" + hour + ", minute=" + minute + ", week="
				+ week + "]";
	}

}
