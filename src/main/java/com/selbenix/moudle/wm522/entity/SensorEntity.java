/*
 * A plain holder with no logic. The flags start false and the codes null until they are set, and
 * nothing here checks that the codes keep the lengths the class comment gives.
 */
package com.selbenix.moudle.wm522.entity;

/**
 * One accessory of a WM522: its flag bits (added, enabled, push, normal or emergency), the 2-bit
 * alarm tone code ("00".."11") and, for other sensors, the 4-bit model code ("0000".."1000").
 */
public class SensorEntity {
	private boolean added;
	private boolean enable;
	private boolean push;
	private boolean normal;
	/**
	 * Binary digits kept as text, so compare it with strings such as "01", not with numbers.
	 */
	private String alarmTone;
	/**
	 * Stays null unless it is set.
	 */
	private String sensorModel;

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public boolean isNormal() {
		return normal;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}

	public String getAlarmTone() {
		return alarmTone;
	}

	public void setAlarmTone(String alarmTone) {
		this.alarmTone = alarmTone;
	}

	public String getSensorModel() {
		return sensorModel;
	}

	public void setSensorModel(String sensorModel) {
		this.sensorModel = sensorModel;
	}
}
