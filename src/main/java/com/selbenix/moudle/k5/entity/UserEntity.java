/*
 * Plain holder with no logic or checks: each getter returns what its setter stored, and unset
 * fields stay null, or false for enable.
 */
package com.selbenix.moudle.k5.entity;

/**
 * One of the K5 host's eight users: the pin and zone bits as read from the device, the data point
 * keys they are written back under, the enable flag and the zones as shown.
 */
public class UserEntity {
	private String pwd;
	/**
	 * Pairs with pwd the way zone_key pairs with zone: the value and the name it is written under.
	 */
	private String pwd_key;
	private String zone;
	private String zone_key;
	private boolean enable;
	/**
	 * Display text, kept apart from the raw zone bits.
	 */
	private String zoneStr;
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getPwd_key() {
		return pwd_key;
	}
	public void setPwd_key(String pwd_key) {
		this.pwd_key = pwd_key;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getZone_key() {
		return zone_key;
	}
	public void setZone_key(String zone_key) {
		this.zone_key = zone_key;
	}
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public String getZoneStr() {
		return zoneStr;
	}
	public void setZoneStr(String zoneStr) {
		this.zoneStr = zoneStr;
	}
}
