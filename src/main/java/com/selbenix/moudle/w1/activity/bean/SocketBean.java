/*
 * Holds an outlet's name and on/off text with no logic or checks; each getter returns exactly what
 * its setter stored.
 */
package com.selbenix.moudle.w1.activity.bean;

/**
 * One outlet: its local name (may be null) and its state as the on/off text.
 */
public class SocketBean {

	private String socketname;
	private String onoff;

	public String getSocketname() {
		return socketname;
	}

	public void setSocketname(String socketname) {
		this.socketname = socketname;
	}

	public String getOnoff() {
		return onoff;
	}

	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}
}
