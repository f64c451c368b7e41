/*
 * Tests for the alarm receivers in the service package. MyScheduledReceiver must schedule the next
 * prayer with the alert mode stored for its row, choose the next prayer correctly, cancel, and
 * post a notification shaped by the stored state. NotificationCancel must remove only its own
 * notification. The scheduling test sets the local clock hour by changing the default time zone
 * and uses a longitude whose solar times follow that zone. TimesTabTest.shownTimes supplies the
 * reference times, and the original zone is restored after each test.
 */
package com.obletia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obletia.prayertime.R;
import com.obletia.prayertime.TimesTabTest;
import com.obletia.prayertime.object.Prayer;
import com.obletia.prayertime.utils.TimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private Context app;
	private SharedPreferences prefs;

	/**
	 * Read when the test instance is created, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Before
	public void storeSettings() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Latitude 0 puts the place on the equator; the longitude is stored per test from clockAt.
		prefs.edit().putString("method", "3").putString("madhheb", "0").putString("angle", "3").putFloat("latitude", 0).commit();
	}

	/**
	 * Sets the default time zone so that it is now localHour (and the current minute) on the clock,
	 * and returns the longitude whose sun follows that zone.
	 */
	private static float clockAt(int localHour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Offset in minutes that makes the local hour localHour; adding 2880 keeps the value
		// non-negative before %, so localHour 16 at 20 UTC gives (-240 + 2880) % 1440 = 1200, that
		// is GMT+20:00.
		int minutes = ((localHour - utc.get(Calendar.HOUR_OF_DAY)) * 60 + 1440 * 2) % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", minutes / 60, minutes % 60)));
		// The sun moves one degree every 4 minutes, and offsets over 12 hours count as west: 1200
		// / 4 - 360 = -60 degrees, four hours behind UTC.
		return minutes > 720 ? minutes / 4f - 360 : minutes / 4f;
	}

	/**
	 * Epoch seconds of time on today's date plus daysAhead, in the default zone, with seconds and
	 * milliseconds zeroed.
	 */
	private static long firing(String time, int daysAhead) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, TimeHelper.getHour(time));
		at.set(Calendar.MINUTE, TimeHelper.getMinute(time));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		at.add(Calendar.DAY_OF_YEAR, daysAhead);
		return at.getTimeInMillis() / 1000;
	}

	@Test
	public void setAlarmSchedulesTheNextPrayerWithItsOwnAlert() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// at 16:xx on the equator Asr has passed and Maghrib is next
		float longitude = clockAt(16);
		// Maghrib's toggle is row 4 of the shown list; Isha's is row 5
		prefs.edit().putFloat("longitude", longitude).putInt("alert_4mode", 2).putInt("alert_5mode", 1).commit();
		new MyScheduledReceiver().SetAlarmR(app);
		// A second call must replace the first alarm, leaving one scheduled.
		new MyScheduledReceiver().SetAlarmR(app);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Compared in whole seconds.
		assertEquals(firing(TimesTabTest.shownTimes(0, 0, longitude).get(4), 0), alarm.triggerAtTime / 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The receiver stores the chosen prayer's name and the alert mode of its row under
		// "prayerName" and "state".
		assertEquals("Maghrib", prefs.getString("prayerName", null));
		assertEquals(2, prefs.getInt("state", -1));

		// at 22:xx Isha has passed: tomorrow's Fajr
		longitude = clockAt(22);
		prefs.edit().putFloat("longitude", longitude).putInt("alert_0mode", 1).commit();
		new MyScheduledReceiver().SetAlarmR(app);
		// Tomorrow's Fajr, using the Fajr time computed for today.
		assertEquals(firing(TimesTabTest.shownTimes(0, 0, longitude).get(0), 1), alarms.getNextScheduledAlarm().triggerAtTime / 1000);
		assertEquals("Fajr", prefs.getString("prayerName", null));
		assertEquals(1, prefs.getInt("state", -1));

		// in a prayer's own minute that prayer has begun, so the next one is chosen
		ArrayList<Prayer> day = new ArrayList<>();
		for (String time : new String[] { "05:10", "06:40", "12:50", "16:20", "19:10", "20:40" }) {
			Prayer prayer = new Prayer();
			prayer.setTime(time);
			day.add(prayer);
		}
		// At 16:20 exactly, Asr at 16:20 counts as begun, so Maghrib's seconds are returned.
		assertEquals(TimeHelper.getSec(19, 10), new MyScheduledReceiver().computeNearestPrayerTime(app, 16, 20, day));

		new MyScheduledReceiver().CancelAlarmR(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/**
	 * Posts one notification from the stored state and light switch, checks its title, text and
	 * light flag, and returns it for further checks.
	 */
	private Notification receive(int state, boolean light) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notifications so exactly one is counted.
		manager.cancelAll();
		prefs.edit().putInt("state", state).putBoolean("LightOnOff", light).commit();
		// onReceive reads the prayer name, state, adhan and light switch from the preferences.
		new MyScheduledReceiver().onReceive(app, new Intent(app, MyScheduledReceiver.class));
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		Notification note = posted.get(0);
		assertEquals("Prayer Time", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Asr Prayer", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(light, (note.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		return note;
	}

	@Test
	public void alarmPostsTheNotificationForTheAlertState() {
		prefs.edit().putString("prayerName", "Asr").putInt("adhan", R.raw.egypt).commit();
		Notification sound = receive(0, true);
		// State 0 uses the chosen adhan's raw resource as the sound, vibrates and sets a green
		// LED.
		assertEquals("android.resource://com.obletia.prayertime/" + R.raw.egypt, sound.sound.toString());
		assertNotNull(sound.vibrate);
		assertEquals(0xFF00FF00, sound.ledARGB);

		// State 1 is silent; state 2 only vibrates.
		Notification silent = receive(1, false);
		assertNull(silent.sound);
		assertNull(silent.vibrate);

		Notification vibrate = receive(2, false);
		assertNull(vibrate.sound);
		assertNotNull(vibrate.vibrate);
	}

	@Test
	public void notificationCancelRemovesOnlyItsNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = new Notification.Builder(app).setSmallIcon(R.drawable.notif).setContentTitle("x").build();
		manager.notify(NotificationCancel.NOTIFICATION_ID, note);
		// A second notification under another id must survive the cancel.
		manager.notify(124, note);
		new NotificationCancel().onReceive(app, new Intent(app, NotificationCancel.class));
		ShadowNotificationManager shadow = shadowOf(manager);
		assertNull(shadow.getNotification(NotificationCancel.NOTIFICATION_ID));
		assertNotNull(shadow.getNotification(124));
	}
}
