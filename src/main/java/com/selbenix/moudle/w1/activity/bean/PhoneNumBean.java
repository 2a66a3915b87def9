/*
 * Serializable pair of a phone number and its type text, so it can be put in an Intent or Bundle.
 * Both fields stay null until set.
 */
package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One alarm number of a host: the phone number and the text of its type.
 */
public class PhoneNumBean implements Serializable {

	private String phone;
	private String type;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
