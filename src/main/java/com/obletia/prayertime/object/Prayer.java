/*
 * Mutable holder filled through setters. Every field starts null or 0, and no setter checks its
 * value, so time is kept as whatever text is given.
 */
package com.obletia.prayertime.object;

/**
 * One prayer row: its English and Arabic names, its time and its alert state.
 */
public class Prayer {
	private String name;
	private String nameAR;
	private String time;
	private int state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameAR() {
		return nameAR;
	}

	public void setNameAR(String nameAR) {
		this.nameAR = nameAR;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
