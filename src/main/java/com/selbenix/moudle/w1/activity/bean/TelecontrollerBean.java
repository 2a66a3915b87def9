/*
 * Keeps both flags as the text given; nothing here checks that a value is "1" or turns it into a
 * boolean.
 */
package com.selbenix.moudle.w1.activity.bean;

/**
 * One remote of a W1: learned ("1") or not, prompt sound on ("1") or off.
 */
public class TelecontrollerBean {

	private String study;
	private String sound;

	public String getStudy() {
		return study;
	}

	public void setStudy(String study) {
		this.study = study;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}
}
