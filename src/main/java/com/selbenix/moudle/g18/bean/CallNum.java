/*
 * Holds one DB_CallNum row of the G18 store, one field per column: number, username and telnum.
 */
package com.selbenix.moudle.g18.bean;

/** A G18 user's call number in slot number. */
public class CallNum {

	private int number;
	private String username;
	/**
	 * Kept as text, so leading zeros and symbols such as "+" survive.
	 */
	private String telnum;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTelnum() {
		return telnum;
	}

	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}
}
