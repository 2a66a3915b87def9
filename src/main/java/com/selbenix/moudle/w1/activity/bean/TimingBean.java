/*
 * Serializable holder of one outlet timer, keeping the raw hex record and its data point key
 * beside the decoded parts. Nothing here keeps them in step: setting hour or onoff leaves beanHex
 * unchanged.
 */
package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One outlet timer: its record as hex, its data point, the weekdays (seven flags, Sunday first),
 * the time, on or off, and the outlet number.
 */
public class TimingBean implements Serializable {

	/**
	 * Raw record as hex text; only setBeanHex changes it.
	 */
	private String beanHex;
	/**
	 * Data point name the record is written under.
	 */
	private String beanKey;
	private String xingqi;
	private String hour;
	private String min;
	private String onoff;
	private String weeks;
	private String num;
	/**
	 * A boolean here, unlike the "01"/"00" text the arm/disarm timer uses; false until set.
	 */
	private boolean enable;

	public String getBeanHex() {
		return beanHex;
	}

	public void setBeanHex(String beanHex) {
		this.beanHex = beanHex;
	}

	public String getBeanKey() {
		return beanKey;
	}

	public void setBeanKey(String beanKey) {
		this.beanKey = beanKey;
	}

	public String getXingqi() {
		return xingqi;
	}

	public void setXingqi(String xingqi) {
		this.xingqi = xingqi;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getOnoff() {
		return onoff;
	}

	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}

	public String getWeeks() {
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
