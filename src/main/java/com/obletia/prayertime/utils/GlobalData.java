/*
 * Holds process-wide static values for bearing, dial code, locality, kaabadistance and current
 * location, read and written through static getters and setters.
 */
package com.obletia.prayertime.utils;

import android.location.Location;

public abstract class GlobalData {
	/**
	 * Stays 0 until setBearing runs.
	 */
	private static float bearing=0;

	private static int dialCode = 1;
	private static String locality = "";
	private static double kaabadistance = 0;
	/**
	 * Null until setCurrentLocation is called, so callers must handle a null result.
	 */
	private static Location currentLocation = null;

	/**
	 * Guards only bearing; the other fields are read and written without it.
	 */
	private static final Object lock = new Object();

	public static void setBearing(float b) {

		synchronized (lock) {
			bearing = b;
		}
	}

	public static float getBearing() {

		synchronized (lock) {
			return (bearing);
		}

	}
	public static int getDialCode() {
		return dialCode;
	}

	public static void setDialCode(int dialCode) {
		GlobalData.dialCode = dialCode;
	}

	public static String getLocality() {
		return locality;
	}

	public static void setLocality(String locality) {
		GlobalData.locality = locality;
	}

	public static double getKaabadistance() {
		return kaabadistance;
	}
	
	public static void setKaabadistance(double kaabadistance) {
		GlobalData.kaabadistance = kaabadistance;
	}
	public static Location getCurrentLocation() {
		return currentLocation;
		
	}
	public static void setCurrentLocation(Location currentLocation) {
		 GlobalData. currentLocation = currentLocation;
	}


}
