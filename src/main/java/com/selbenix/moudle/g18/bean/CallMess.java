/*
 * Holds one DB_CallMess row; num maps to the table's number column.
 */
package com.selbenix.moudle.g18.bean;

/** A G18 user's call message in slot num. */
public class CallMess {

	private int num;
	private String username;
	/**
	 * Printed as text in LoginActivity beside its slot number.
	 */
	private String mess;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMess() {
		return mess;
	}

	public void setMess(String mess) {
		this.mess = mess;
	}
}
