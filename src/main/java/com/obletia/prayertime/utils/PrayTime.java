/*
 * Callers set the selectors and optional tune offsets, then call getPrayerTimes. That call stores
 * latitude, longitude, zone and Julian date in fields the private solvers read, so one instance
 * handles one date and place at a time. Each time starts as a day-fraction guess and is solved by
 * computeTime or computeMidDay. It is then moved from local solar time to zone clock time,
 * optionally limited by adjustHighLatTimes, offset and formatted.
 */
package com.obletia.prayertime.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Computes the day's prayer times from the sun's position: declination and equation of time for
 * the date, midday, the hour angles of the twilight angles, Asr by shadow ratio and sunrise and
 * sunset at 0.833 degrees. Times come in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib,
 * Isha.
 */
public class PrayTime {

	// time formats
	public int Time24 = 0;
	public int Time12 = 1;

	// calculation methods
	public int Jafari = 0;
	/**
	 * Each method value indexes a row of METHOD_PARAMS, so the rows must stay in this order;
	 * Makkah's row sets Isha 90 minutes after Maghrib.
	 */
	public int Karachi = 1;
	public int ISNA = 2;
	public int MWL = 3;
	public int Makkah = 4;
	public int Egypt = 5;
	public int Tehran = 6;

	// Asr juristic methods
	public int Shafii = 0;
	/**
	 * Added to 1 in the Asr formula, giving a shadow factor of 1 for Shafii and 2 for Hanafi.
	 */
	public int Hanafi = 1;

	// adjusting methods for higher latitudes
	public int None = 0;
	public int MidNight = 1;
	public int OneSeventh = 2;
	public int AngleBased = 3;

	/**
	 * Per method: Fajr angle, Maghrib selector (0 angle, 1 minutes after sunset), Maghrib value,
	 * Isha selector (0 angle, 1 minutes after Maghrib), Isha value.
	 */
	private static final double[][] METHOD_PARAMS = {
			{ 16, 0, 4, 0, 14 },
			{ 18, 1, 0, 0, 18 },
			{ 15, 1, 0, 0, 15 },
			{ 18, 1, 0, 0, 17 },
			{ 18.5, 1, 0, 1, 90 },
			{ 19.5, 1, 0, 0, 17.5 },
			{ 17.7, 0, 4.5, 0, 14 } };

	private static final ArrayList<String> TIME_NAMES = new ArrayList<String>(
			Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"));
	private static final ArrayList<String> TIME_NAMES_AR = new ArrayList<String>(
			Arrays.asList("الفجر", "الشروق", "الظهر", "العصر", "الغروب", "المغرب", "العشاء"));

	private int timeFormat = Time24;
	private int calcMethod = MWL;
	private int asrJuristic = Shafii;
	private int adjustHighLats = AngleBased;
	private int[] offsets = new int[7];

	private double lat;
	private double lng;
	private double timeZone;
	private double jDate;

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	/**
	 * Minutes added to each time, in the order of the names.
	 */
	public void tune(int[] offsetTimes) {
		// A fresh zeroed array, so a shorter input leaves later offsets at 0 and entries past
		// seven are ignored; {0, 2} moves only Sunrise, by 2 minutes.
		offsets = new int[7];
		System.arraycopy(offsetTimes, 0, offsets, 0, Math.min(offsetTimes.length, 7));
	}

	public void ComputeMethod(int format, int method, int madhheb, int angle) {
		setTimeFormat(format);
		setCalcMethod(method);
		setAsrJuristic(madhheb);
		setAdjustHighLats(angle);
	}

	public ArrayList<String> getTimeNames() {
		return new ArrayList<String>(TIME_NAMES);
	}

	public ArrayList<String> getTimeNamesAR() {
		return new ArrayList<String>(TIME_NAMES_AR);
	}

	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double tZone) {
		lat = latitude;
		lng = longitude;
		timeZone = tZone;
		// Calendar.MONTH counts from 0, hence the +1; subtracting longitude over 360 moves the
		// date by the longitude's share of a day, about 9.4 minutes at longitude 2.3522.
		jDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
				- longitude / (15.0 * 24.0);

		double[] params = METHOD_PARAMS[calcMethod];
		// initial guesses in hours, taken as day portions
		double[] t = { 5, 6, 12, 13, 18, 18, 18 };
		for (int i = 0; i < t.length; i++)
			t[i] /= 24.0;

		double[] times = new double[7];
		// An angle over 90 places the time before midday, so Fajr uses 180 minus its angle (162
		// for MWL's 18) and Sunrise 179.167.
		times[0] = computeTime(180 - params[0], t[0]);
		times[1] = computeTime(180 - 0.833, t[1]);
		times[2] = computeMidDay(t[2]);
		// Asr's altitude is the arccotangent of the shadow factor plus tan of |lat - declination|.
		// With those two equal, Shafii gives 45 and Hanafi about 26.57. The result is negated
		// because computeTime takes angles below the horizon.
		times[3] = computeTime(-dArcCot(1 + asrJuristic + dTan(Math.abs(lat - sunDeclination(jDate + t[3])))), t[3]);
		times[4] = computeTime(0.833, t[4]);
		times[5] = computeTime(params[2], t[5]);
		times[6] = computeTime(params[4], t[6]);

		// Adds the zone less longitude/15 to turn local solar hours into clock hours: +0.843 h for
		// zone 1 at longitude 2.3522. Results may leave 0 to 24 until floatToTime wraps them.
		for (int i = 0; i < times.length; i++)
			times[i] += timeZone - lng / 15.0;
		// A minute rule replaces the angle result computed above; a Maghrib of 0 minutes equals
		// Sunset.
		if (params[1] == 1)
			times[5] = times[4] + params[2] / 60.0;
		// Runs after the Maghrib rule, since Isha minutes count from the settled Maghrib: Makkah's
		// 90 becomes 1.5 hours.
		if (params[3] == 1)
			times[6] = times[5] + params[4] / 60.0;
		if (adjustHighLats != None)
			adjustHighLatTimes(times, params);

		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < times.length; i++)
			result.add(floatToTime(times[i] + offsets[i] / 60.0));
		return result;
	}

	/**
	 * Fajr and Isha that fall outside their share of the night (or do not exist) are set to that
	 * share before sunrise or after sunset.
	 */
	private void adjustHighLatTimes(double[] times, double[] params) {
		// Night length from sunset forward to sunrise, wrapped past midnight: sunset 20.0 and
		// sunrise 5.0 give 9 hours.
		double nightTime = timeDiff(times[4], times[1]);

		double fajrDiff = nightPortion(params[0]) * nightTime;
		// A NaN means the sun never reaches the angle that day. That, or a Fajr earlier than its
		// share of the night before sunrise, is replaced; AngleBased with 18 degrees over a 9-hour
		// night allows 2.7 hours.
		if (Double.isNaN(times[0]) || timeDiff(times[0], times[1]) > fajrDiff)
			times[0] = times[1] - fajrDiff;

		// When Isha is set in minutes, 18 degrees sets its limit; likewise 4 degrees for a
		// minute-based Maghrib below.
		double ishaAngle = params[3] == 0 ? params[4] : 18;
		double ishaDiff = nightPortion(ishaAngle) * nightTime;
		if (Double.isNaN(times[6]) || timeDiff(times[4], times[6]) > ishaDiff)
			times[6] = times[4] + ishaDiff;

		double maghribAngle = params[1] == 0 ? params[2] : 4;
		double maghribDiff = nightPortion(maghribAngle) * nightTime;
		if (Double.isNaN(times[5]) || timeDiff(times[4], times[5]) > maghribDiff)
			times[5] = times[4] + maghribDiff;
	}

	/**
	 * AngleBased gives angle/60, 0.3 for 18; MidNight gives 0.5; any other selector gives 1/7.
	 * None never reaches here.
	 */
	private double nightPortion(double angle) {
		if (adjustHighLats == AngleBased)
			return angle / 60.0;
		if (adjustHighLats == MidNight)
			return 0.5;
		return 1.0 / 7.0;
	}

	private double timeDiff(double time1, double time2) {
		return fixHour(time2 - time1);
	}

	/**
	 * Time of day at which the sun is the given angle below the horizon (angles over 90 measured
	 * from the other side, before midday).
	 */
	private double computeTime(double angle, double t) {
		double d = sunDeclination(jDate + t);
		double z = computeMidDay(t);
		// Hour angle in hours from cos H = (-sin a - sin d sin lat) / (cos d cos lat); Math.acos
		// returns NaN when the quotient leaves -1 to 1, and that NaN flows on to the caller.
		double v = dArcCos((-dSin(angle) - dSin(d) * dSin(lat)) / (dCos(d) * dCos(lat))) / 15.0;
		// sin a equals sin(180 - a), so an angle over 90 yields the same hour angle and is placed
		// before midday.
		return z + (angle > 90 ? -v : v);
	}

	private double computeMidDay(double t) {
		return fixHour(12 - equationOfTime(jDate + t));
	}

	private double sunDeclination(double jd) {
		return sunPosition(jd)[0];
	}

	private double equationOfTime(double jd) {
		return sunPosition(jd)[1];
	}

	/**
	 * Returns the sun's declination and the equation of time for a Julian date.
	 */
	private double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * d);
		double q = fixAngle(280.459 + 0.98564736 * d);
		double l = fixAngle(q + 1.915 * dSin(g) + 0.020 * dSin(2 * g));
		double e = 23.439 - 0.00000036 * d;
		double dec = dArcSin(dSin(e) * dSin(l));
		double ra = fixHour(dArcTan2(dCos(e) * dSin(l), dCos(l)) / 15.0);
		return new double[] { dec, q / 15.0 - ra };
	}

	private double julianDate(int year, int month, int day) {
		// January and February count as months 13 and 14 of the previous year, and b is the
		// Gregorian correction; the trailing .5 puts the result at midnight, since Julian days
		// begin at noon.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4.0);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	/**
	 * "HH:mm" in Time24, "h:mm am" or "h:mm pm" in Time12, "-----" for a time that does not exist.
	 */
	private String floatToTime(double time) {
		if (Double.isNaN(time))
			return "-----";
		// Adding half a minute rounds to the nearest minute once the floor drops the rest: 5.26
		// hours, 5:15.6, becomes 5:16.
		time = fixHour(time + 0.5 / 60.0);
		int hours = (int) Math.floor(time);
		int minutes = (int) Math.floor((time - hours) * 60.0);
		if (timeFormat != Time12)
			return String.format(Locale.US, "%02d:%02d", hours, minutes);
		// (hours + 11) % 12 + 1 maps 0 to 12 and 13 to 1, so 0.5 prints 12:30 am and 13.5 prints
		// 1:30 pm.
		return String.format(Locale.US, "%d:%02d", (hours + 11) % 12 + 1, minutes) + (hours >= 12 ? " pm" : " am");
	}

	private static double fixAngle(double a) {
		a = a - 360.0 * Math.floor(a / 360.0);
		return a < 0 ? a + 360.0 : a;
	}

	private static double fixHour(double a) {
		a = a - 24.0 * Math.floor(a / 24.0);
		return a < 0 ? a + 24.0 : a;
	}

	private static double dSin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private static double dCos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private static double dTan(double d) {
		return Math.tan(Math.toRadians(d));
	}

	private static double dArcSin(double x) {
		return Math.toDegrees(Math.asin(x));
	}

	private static double dArcCos(double x) {
		return Math.toDegrees(Math.acos(x));
	}

	private static double dArcTan2(double y, double x) {
		return Math.toDegrees(Math.atan2(y, x));
	}

	private static double dArcCot(double x) {
		return Math.toDegrees(Math.atan(1.0 / x));
	}
}
