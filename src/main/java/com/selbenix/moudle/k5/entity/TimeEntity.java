/*
 * Holds a timer entry's hour, minute, week and socket number as strings; toHexString joins hour
 * and minute with the week converted by HexUtil.binaryToHex.
 */
package com.selbenix.moudle.k5.entity;

import com.selbenix.util.HexUtil;

public class TimeEntity {
	private String hour;
	private String minute;
	private String week;
	private String socketNum;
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
	 * Hour and minute are appended exactly as stored, with no padding or conversion, and the
	 * socket number is not part of the result.
	 */
	public String toHexString(){
		return hour+minute+HexUtil.binaryToHex(week);
	}
	public String getSocketNum() {
		return socketNum;
	}
	public void setSocketNum(String socketNum) {
		this.socketNum = socketNum;
	}

}
