/*
 * Plain JUnit tests for PrayTime and TimeHelper. Computed times are compared, each within one
 * minute, with reference lists for several places, methods and madhhebs, and the 12-hour output is
 * checked. The high-latitude options are checked at a northern place in midsummer, and
 * TimeHelper.different is checked across midnight.
 */
package com.obletia.prayertime.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;

public class PrayTimeTest {

	private static ArrayList<String> times(int year, int month, int day, double lat, double lon, double zone, int method, int madhheb, int angle) {
		PrayTime prayers = new PrayTime();
		// Calendar months are zero-based, hence month - 1; the time of day stays at the current
		// clock time.
		prayers.ComputeMethod(prayers.Time24, method, madhheb, angle);
		Calendar date = Calendar.getInstance();
		date.set(year, month - 1, day);
		return prayers.getPrayerTimes(date, lat, lon, zone);
	}

	/** Each time within a minute of the reference, in the order of the names. */
	private static void assertNear(String[] expected, ArrayList<String> actual, int... indexes) {
		for (int k = 0; k < expected.length; k++) {
			int i = indexes.length > 0 ? indexes[k] : k;
			// Whole minutes between the actual and expected times.
			int minutes = (TimeHelper.getSec(TimeHelper.getHour(actual.get(i)), TimeHelper.getMinute(actual.get(i)))
					- TimeHelper.getSec(TimeHelper.getHour(expected[k]), TimeHelper.getMinute(expected[k]))) / 60;
			// A difference beyond 720 minutes is measured the other way round the clock: 00:00
			// against 23:59 gives -1439 minutes, taken as 1, which the delta of 1 allows.
			assertEquals(actual + " at " + i, 0, Math.abs(minutes) > 720 ? 1440 - Math.abs(minutes) : minutes, 1);
		}
	}

	@Test
	public void timesFollowMethodAndMadhheb() {
		// The last three arguments are method, madhheb and angle; zone is in hours.
		ArrayList<String> paris = times(2026, 3, 20, 48.8566, 2.3522, 1, 3, 0, 0);
		assertNear(new String[] { "05:07", "06:54", "12:58", "16:19", "19:03", "19:03", "20:44" }, paris);
		assertEquals(7, paris.size());
		// Madhheb 1 moves Asr (index 3) later than madhheb 0 does.
		assertNear(new String[] { "17:09" }, times(2026, 3, 20, 48.8566, 2.3522, 1, 3, 1, 0), 3);
		// Makkah: Isha 90 minutes after Maghrib
		assertNear(new String[] { "04:10", "05:38", "12:21", "15:41", "19:04", "19:04", "20:34" }, times(2026, 6, 15, 21.4225, 39.8262, 3, 4, 0, 0));
		assertNear(new String[] { "05:59", "07:20", "12:04", "14:30", "16:48", "16:48", "18:09" }, times(2026, 1, 10, 40.7128, -74.0060, -5, 2, 0, 0));

		PrayTime twelve = new PrayTime();
		twelve.ComputeMethod(twelve.Time12, 3, 0, 0);
		Calendar date = Calendar.getInstance();
		date.set(2026, 2, 20);
		// Time12 drops the leading zero and adds "am" or "pm".
		ArrayList<String> text = twelve.getPrayerTimes(date, 48.8566, 2.3522, 1);
		assertEquals("5:07 am", text.get(0));
		assertEquals("8:44 pm", text.get(6));
	}

	@Test
	public void highLatitudeRulesBoundFajrAndIsha() {
		// Each non-zero angle choice bounds Fajr (index 0) and Isha (index 6) differently; with 1
		// both come out equal, and with 0 Fajr has no time and is shown as "-----".
		assertNear(new String[] { "02:21", "00:12" }, times(2026, 6, 21, 59.9139, 10.7522, 2, 3, 0, 3), 0, 6);
		assertNear(new String[] { "01:19", "01:19" }, times(2026, 6, 21, 59.9139, 10.7522, 2, 3, 0, 1), 0, 6);
		assertNear(new String[] { "03:09", "23:28" }, times(2026, 6, 21, 59.9139, 10.7522, 2, 3, 0, 2), 0, 6);
		assertEquals("-----", times(2026, 6, 21, 59.9139, 10.7522, 2, 3, 0, 0).get(0));
	}

	@Test
	public void timeHelperWrapsPastMidnight() {
		int now = TimeHelper.getSec(TimeHelper.getHour("23:30"), TimeHelper.getMinute("23:30"));
		int fajr = TimeHelper.getSec(TimeHelper.getHour("05:10"), TimeHelper.getMinute("05:10"));
		// From 23:30 forward to 05:10 wraps midnight: 5 h 40 min, 20400 s.
		assertEquals(5 * 3600 + 40 * 60, TimeHelper.different(now, fajr));
		assertEquals(0, TimeHelper.different(fajr, fajr));
		assertEquals("05:40", TimeHelper.secondsToTime(TimeHelper.different(now, fajr)));
	}
}
