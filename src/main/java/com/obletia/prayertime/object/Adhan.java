/*
 * Immutable pair of a display name and an int sound resource id, both set once in the constructor.
 */
package com.obletia.prayertime.object;

/**
 * An adhan: its display name and its raw sound resource.
 */
public class Adhan {
	private String name;
	private int sound;

	public Adhan(String name, int sound) {
		this.name = name;
		this.sound = sound;
	}

	public String getName() {
		return name;
	}

	public int getSound() {
		return sound;
	}
}
