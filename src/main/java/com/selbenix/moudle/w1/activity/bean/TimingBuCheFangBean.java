/*
 * Serializable holder of one arm/disarm timer, keeping the raw hex record and its data point key
 * beside the decoded parts, all as text. Setting a part leaves beanHex unchanged.
 */
package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One arm/disarm timer: its record as hex, its data point, the weekdays (seven flags, Sunday
 * first), the enable flag ("01"/"00"), the time and the state it sets ("00" arm, "01" disarm,
 * else stay).
 */
public class TimingBuCheFangBean implements Serializable {

	/**
	 * Raw record as hex text; only setBeanHex changes it.
	 */
	private String beanHex;
	/**
	 * Data point name the record is written under.
	 */
	private String beanKey;
	private String xingqi;
	/**
	 * Text, not a boolean, so test it against "01"; null until set.
	 */
	private String enable;
	/**
	 * Hour and minute are kept as text, exactly as given.
	 */
	private String hour;
	private String min;
	private String zhuangtai;
	private String weeks;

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

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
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

	public String getZhuangtai() {
		return zhuangtai;
	}

	public void setZhuangtai(String zhuangtai) {
		this.zhuangtai = zhuangtai;
	}

	public String getWeeks() {
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}
}
