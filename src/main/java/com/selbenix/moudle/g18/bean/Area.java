/*
 * Holds one DB_Area row of the G18 store, keyed by username and zone number. Each field matches a
 * column of that table, and unset fields stay 0 or null.
 */
package com.selbenix.moudle.g18.bean;

/** A G18 user's zone (area) number with its type, sound flag, message, code and NO/NC. */
public class Area {

	private int number;
	private String username;
	private int type;
	/**
	 * An int, like the table's isSound integer column; LoginActivity prints it as a number.
	 */
	private int isSound;
	private String mess;
	private String code;
	private String nonc;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsSound() {
		return isSound;
	}

	public void setIsSound(int isSound) {
		this.isSound = isSound;
	}

	public String getMess() {
		return mess;
	}

	public void setMess(String mess) {
		this.mess = mess;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNonc() {
		return nonc;
	}

	public void setNonc(String nonc) {
		this.nonc = nonc;
	}
}
