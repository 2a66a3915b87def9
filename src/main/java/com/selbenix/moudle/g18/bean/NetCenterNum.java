/*
 * Holds one DB_NetCenterNum row; num maps to the table's number column.
 */
package com.selbenix.moudle.g18.bean;

/** A G18 user's net-centre telephone in slot num. */
public class NetCenterNum {

	private int num;
	private String username;
	/**
	 * Text like the telephone column, so the number keeps its leading zeros.
	 */
	private String telephone;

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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
