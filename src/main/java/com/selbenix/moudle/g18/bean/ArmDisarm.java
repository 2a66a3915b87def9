/*
 * Holds one DB_ArmDisarm row. num maps to the table's number column, and the open and close times
 * and the weekday flags are kept as text.
 */
package com.selbenix.moudle.g18.bean;

/** A G18 user's timed arm/disarm slot: times and one "0"/"1" flag per weekday. */
public class ArmDisarm {

	private int num;
	private String username;
	/**
	 * Times are kept as the text stored; nothing here checks their format.
	 */
	private String opentime;
	private String closetime;
	/**
	 * LoginActivity joins the seven flags Monday first, so Monday to Friday on with the weekend
	 * off reads "1111100".
	 */
	private String monday;
	private String tuesday;
	private String wednesday;
	private String thursday;
	private String friday;
	private String saturday;
	/**
	 * Unset days stay null, and Java string joining prints them as "null".
	 */
	private String sunday;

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

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getClosetime() {
		return closetime;
	}

	public void setClosetime(String closetime) {
		this.closetime = closetime;
	}

	public String getMonday() {
		return monday;
	}

	public void setMonday(String monday) {
		this.monday = monday;
	}

	public String getTuesday() {
		return tuesday;
	}

	public void setTuesday(String tuesday) {
		this.tuesday = tuesday;
	}

	public String getWednesday() {
		return wednesday;
	}

	public void setWednesday(String wednesday) {
		this.wednesday = wednesday;
	}

	public String getThursday() {
		return thursday;
	}

	public void setThursday(String thursday) {
		this.thursday = thursday;
	}

	public String getFriday() {
		return friday;
	}

	public void setFriday(String friday) {
		this.friday = friday;
	}

	public String getSaturday() {
		return saturday;
	}

	public void setSaturday(String saturday) {
		this.saturday = saturday;
	}

	public String getSunday() {
		return sunday;
	}

	public void setSunday(String sunday) {
		this.sunday = sunday;
	}
}
