/*
 * Splits "HH:mm" at the colon into hour and minute and turns them into seconds of the day. It
 * measures forward gaps with wrap past midnight and formats seconds back, dropping leftover
 * seconds.
 */
package com.obletia.prayertime.utils;

import java.util.Locale;

/**
 * Conversions between "HH:mm" texts and seconds of the day.
 */
public class TimeHelper {

	public static int getHour(String time) {
		return Integer.parseInt(time.split(":")[0].trim());
	}

	public static int getMinute(String time) {
		return Integer.parseInt(time.split(":")[1].trim());
	}

	public static int getSec(int hour, int minute) {
		return hour * 3600 + minute * 60;
	}

	/**
	 * Seconds from the time of day "from" to the next occurrence of "to", past midnight if needed.
	 */
	public static int different(int from, int to) {
		int diff = to - from;
		// From 23:00 (82800) to 01:00 (3600) is -79200; adding a day gives 7200.
		if (diff < 0)
			diff += 24 * 3600;
		return diff;
	}

	public static String secondsToTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
	}
}
