/*
 * Stores one zone's fields as text, each set on its own. getAttributesString joins the six flag
 * fields into one bit string, and the other fields come back as stored.
 */
package com.selbenix.moudle.w1.activity.bean;

/**
 * One zone of a W1 as its attribute record holds it: the flag bits as '0'/'1' text, the delays
 * and the ring time in decimal, and the eight sensor bits of the zone.
 */
public class FangQuBean {

	/**
	 * First part of the flag string; getAttributesString depends on the field order.
	 */
	private String attributes;
	private String status;
	/**
	 * These two delay flags have no getter and are read only through getAttributesString.
	 */
	private String isArmDelay;
	private String isAlarmDelay;
	private String isInnerSiren;
	private String isOuterSiren;
	/**
	 * Decimal text, kept as given; nothing here parses or checks it.
	 */
	private String armDelayTime;
	private String alarmDelayTime;
	private String ringTime;
	private String name;
	private String sensorStatus;

	/** The flag byte as eight bits: mode, status, arm delay, alarm delay, inner and outer siren. */
	public String getAttributesString() {
		// Plain concatenation, so the field order here is the bit order, and a null field shows up
		// as the text "null".
		return attributes + status + isArmDelay + isAlarmDelay + isInnerSiren + isOuterSiren;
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

	public String getIsInnerSiren() {
		return isInnerSiren;
	}

	public void setIsInnerSiren(String isInnerSiren) {
		this.isInnerSiren = isInnerSiren;
	}

	public String getIsOuterSiren() {
		return isOuterSiren;
	}

	public void setIsOuterSiren(String isOuterSiren) {
		this.isOuterSiren = isOuterSiren;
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

	public String getRingTime() {
		return ringTime;
	}

	public void setRingTime(String ringTime) {
		this.ringTime = ringTime;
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
