/*
 * Creates its one instance on the first getInstance call; prayer_name is a public field any caller
 * may read or overwrite.
 */
package com.obletia.prayertime.utils;

/**
 * Process-wide holder of the name of the prayer the alarm is set for.
 */
public class Singleton {
	private static Singleton instance;

	public String prayer_name;

	public static synchronized Singleton getInstance() {
		if (instance == null)
			instance = new Singleton();
		return instance;
	}
}
