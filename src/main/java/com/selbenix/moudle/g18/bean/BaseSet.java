/*
 * Holds one DB_BaseSet row; the table's illegal column has no field here. LoginActivity treats a
 * user with no such row as unknown.
 */
package com.selbenix.moudle.g18.bean;

/** A G18 user's base settings: host number and password, arm and call delays, CID. */
public class BaseSet {

	private String username;
	/**
	 * All values are text, the delays included, so they are shown exactly as stored.
	 */
	private String hostnum;
	private String hostpass;
	private String delayarm;
	private String delaycall;
	private String cid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHostnum() {
		return hostnum;
	}

	public void setHostnum(String hostnum) {
		this.hostnum = hostnum;
	}

	public String getHostpass() {
		return hostpass;
	}

	public void setHostpass(String hostpass) {
		this.hostpass = hostpass;
	}

	public String getDelayarm() {
		return delayarm;
	}

	public void setDelayarm(String delayarm) {
		this.delayarm = delayarm;
	}

	public String getDelaycall() {
		return delaycall;
	}

	public void setDelaycall(String delaycall) {
		this.delaycall = delaycall;
	}

	public String getCID() {
		return cid;
	}

	public void setCID(String cid) {
		this.cid = cid;
	}
}
