package com.selbenix.moudle.w1.activity.bean;

/**
 * One zone of a W1 as its attribute record holds it: the flag bits as '0'/'1' text, the delays
 * and the ring time in decimal, and the eight sensor bits of the zone.
 */
public class FangQuBean {

	private String attributes;
	private String status;
	private String isArmDelay;
	private String isAlarmDelay;
	private String isWithinPolice;
	private String isOutsidePolice;
	private String armDelayTime;
	private String alarmDelayTime;
	private String mingPoliceTime;
	private String name;
	private String sensorStatus;

	/** The flag byte as eight bits: mode, status, arm delay, alarm delay, inner and outer siren. */
	public String getAttributesString() {
		return attributes + status + isArmDelay + isAlarmDelay + isWithinPolice + isOutsidePolice;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIsArmDelay(String isArmDelay) {
		this.isArmDelay = isArmDelay;
	}

	public void setIsAlarmDelay(String isAlarmDelay) {
		this.isAlarmDelay = isAlarmDelay;
	}

	public String getIsWithinPolice() {
		return isWithinPolice;
	}

	public void setIsWithinPolice(String isWithinPolice) {
		this.isWithinPolice = isWithinPolice;
	}

	public String getIsOutsidePolice() {
		return isOutsidePolice;
	}

	public void setIsOutsidePolice(String isOutsidePolice) {
		this.isOutsidePolice = isOutsidePolice;
	}

	public String getArmDelayTime() {
		return armDelayTime;
	}

	public void setArmDelayTime(String armDelayTime) {
		this.armDelayTime = armDelayTime;
	}

	public String getAlarmDelayTime() {
		return alarmDelayTime;
	}

	public void setAlarmDelayTime(String alarmDelayTime) {
		this.alarmDelayTime = alarmDelayTime;
	}

	public String getMingPoliceTime() {
		return mingPoliceTime;
	}

	public void setMingPoliceTime(String mingPoliceTime) {
		this.mingPoliceTime = mingPoliceTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSensorStatus() {
		return sensorStatus;
	}

	public void setSensorStatus(String sensorStatus) {
		this.sensorStatus = sensorStatus;
	}
}
