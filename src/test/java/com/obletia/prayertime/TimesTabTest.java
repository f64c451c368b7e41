/*
 * Robolectric tests for the times tab of MainActivity. They cover the two tab titles and stored
 * defaults, the highlighted next prayer in today's list, tomorrow's page with its indicator, the
 * per-row alert toggle and how it persists, the refresh posted by the list, and the header's
 * dates, times and place name. FixedGeocoder replaces the geocoder lookup with a static list that
 * each test sets, and the @Before method resets it and stores Paris coordinates. launch and
 * shownTimes are static and package-visible or public so other tests reuse them, the second as the
 * reference for what the lists show.
 */
package com.obletia.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obletia.prayertime.utils.PrayTime;
import com.obletia.prayertime.utils.TimeHelper;
import com.obletia.prayertime.utils.ToggleButton;
import com.obletia.prayertime.utils.ViewPagerIndicator;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TimesTabTest.FixedGeocoder.class)
public class TimesTabTest {

	/** The geocoder's answer for every place, set by the test. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		/**
		 * Static because Robolectric creates shadow instances itself; reset before each test so
		 * one test's answer does not carry into the next, and returned as is, including null.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	private SharedPreferences prefs;

	@Before
	public void storeParis() {
		FixedGeocoder.addresses = Collections.emptyList();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Only coordinates are stored; the calculation choices are left for the activity to
		// default, which the first test checks.
		prefs.edit().putFloat("latitude", 48.8566f).putFloat("longitude", 2.3522f).commit();
	}

	static MainActivity launch() {
		// setup runs create, start and resume; the idle then runs the work they posted, so lists
		// and header are filled before any assertion.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Today's or tomorrow's times as the lists show them: MWL, Shafii, angle based, no Sunset. */
	public static ArrayList<String> shownTimes(int daysAhead, double lat, double lon) {
		PrayTime prayers = new PrayTime();
		// 3, 0, 3 match the defaults the activity stores (method "3", madhheb "0", angle "3"), so
		// this reference lines up with the lists; Time24 gives "HH:mm" text.
		prayers.ComputeMethod(prayers.Time24, 3, 0, 3);
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_YEAR, daysAhead);
		// Hours from UTC taken from the shifted date's own offset, so a daylight-saving change
		// between today and tomorrow is honoured; an offset of 7200000 ms gives 2.0.
		double zone = date.getTimeZone().getOffset(date.getTimeInMillis()) / 3600000.0;
		ArrayList<String> times = prayers.getPrayerTimes(date, lat, lon, zone);
		// In PrayTimeTest's reference lists index 4 always equals index 5, so removing it leaves
		// six times, one for each row from Fajr to Isha.
		times.remove(4);
		return times;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTwoTabsAndStoresDefaults() {
		MainActivity activity = launch();
		TabWidget tabs = ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
		assertEquals(2, tabs.getTabCount());
		assertEquals("Times", text(tabs.getChildTabViewAt(0), android.R.id.title));
		assertEquals("Qibla", text(tabs.getChildTabViewAt(1), android.R.id.title));
		assertEquals("3", prefs.getString("method", null));
		assertEquals("0", prefs.getString("madhheb", null));
		assertEquals("3", prefs.getString("angle", null));
		assertEquals(R.raw.makkah, prefs.getInt("adhan", 0));
	}

	@Test
	public void todayListHighlightsTheNextPrayer() {
		MainActivity activity;
		Calendar now;
		// Launches again until the minute has not changed during the launch, so the activity and
		// the test agree on "now"; at a minute boundary the highlight or remaining time could
		// otherwise differ by a minute.
		do {
			now = Calendar.getInstance();
			activity = launch();
		} while (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE));
		ListView list = (ListView) activity.findViewById(R.id.prayer_list);
		ArrayList<String> times = shownTimes(0, 48.8566, 2.3522);
		// Seconds since midnight, at minute precision, the same way the list times are converted.
		int nowSec = TimeHelper.getSec(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		int next = 0;
		// Scanning from the last time to the first leaves next at the earliest time at or after
		// now; at 13:00 with Dhuhr at 12:58 and Asr at 16:19 it ends at 3, and when every time has
		// passed it stays 0 (Fajr).
		for (int i = times.size() - 1; i >= 0; i--)
			if (TimeHelper.getSec(TimeHelper.getHour(times.get(i)), TimeHelper.getMinute(times.get(i))) >= nowSec)
				next = i;
		String[] names = { "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" };
		assertEquals(6, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.prayer_name);
			assertEquals(names[i], name.getText().toString());
			assertEquals(times.get(i), text(row, R.id.prayer_time));
			if (i == next) {
				// Computed as the app does: TimeHelper.different counts forward and wraps past
				// midnight.
				int left = TimeHelper.different(nowSec, TimeHelper.getSec(TimeHelper.getHour(times.get(i)), TimeHelper.getMinute(times.get(i))));
				assertEquals(activity.getResources().getColor(R.color.green), name.getCurrentTextColor());
				assertEquals(Typeface.BOLD, name.getTypeface().getStyle());
				assertEquals("(" + TimeHelper.secondsToTime(left) + ")", text(row, R.id.remaining_time));
			} else {
				assertEquals(Color.BLACK, name.getCurrentTextColor());
				assertEquals("", text(row, R.id.remaining_time));
			}
		}
	}

	@Test
	public void secondPageShowsTomorrowAndTheIndicatorFollows() {
		MainActivity activity = launch();
		ViewPagerIndicator indicator = (ViewPagerIndicator) activity.findViewById(R.id.viewpager_indicator);
		// Page 0 starts selected, and the selection moves to child 1 once the pager change has
		// been run by the looper.
		assertTrue(indicator.getChildAt(0).isSelected());
		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(indicator.getChildAt(0).isSelected());
		assertTrue(indicator.getChildAt(1).isSelected());

		ListView list = (ListView) activity.findViewById(R.id.prayer_list_tomorrow);
		ArrayList<String> times = shownTimes(1, 48.8566, 2.3522);
		// Six entries in the adapter; the loop compares each laid-out row with the reference.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Isha", text(list.getChildAt(5), R.id.prayer_name_tomorrow));
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals(times.get(i), text(list.getChildAt(i), R.id.prayer_time_tomorrow));
	}

	@Test
	public void toggleCyclesTheAlertAndKeepsItUnderItsPrayer() {
		MainActivity activity = launch();
		// Row 4 is Maghrib; the toggle starts at "Sound".
		ToggleButton maghrib = (ToggleButton) ((ListView) activity.findViewById(R.id.prayer_list)).getChildAt(4).findViewById(R.id.alert_mode);
		assertEquals("Sound", maghrib.getText().toString());
		// Each click moves the mode 0 to 1 to 2 and back to 0, stored under alert_<row>mode; mode
		// 2 reads "Vibrate".
		maghrib.performClick();
		assertEquals(1, prefs.getInt("alert_4mode", -1));
		maghrib.performClick();
		assertEquals(2, prefs.getInt("alert_4mode", -1));
		assertEquals("Vibrate", maghrib.getText().toString());
		maghrib.performClick();
		assertEquals(0, prefs.getInt("alert_4mode", -1));
		maghrib.performClick();
		// Five clicks in all leave Maghrib at mode 2.
		maghrib.performClick();

		// A new launch rebuilds LayoutOne.prayerlist_adapter from the stored modes: row 4 comes
		// back as 2, and row 5, with nothing stored, as 0.
		launch();
		assertEquals(2, LayoutOne.prayerlist_adapter.get(4).getState());
		assertEquals(0, LayoutOne.prayerlist_adapter.get(5).getState());
	}

	@Test
	public void highlightedRowKeepsOneRefreshPending() {
		ListView list = (ListView) launch().findViewById(R.id.prayer_list);
		// A one-element array so the anonymous observer can count.
		int[] refreshes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				refreshes[0]++;
			}
		});
		// Every row, the highlighted one included, is built, yet only one refresh may end up
		// pending.
		for (int i = 0; i < 6; i++)
			list.getAdapter().getView(i, null, list);
		// A minute of looper time must produce exactly one change notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(1, refreshes[0]);
	}

	@Test
	public void headerShowsDatesTimesAndPlaceFallbacks() throws Exception {
		Address paris = new Address(Locale.FRANCE);
		paris.setLocality("Paris");
		paris.setCountryName("France");
		paris.setLatitude(48.8566);
		paris.setLongitude(2.3522);
		FixedGeocoder.addresses = Collections.singletonList(paris);
		MainActivity activity = launch();
		// The place name is set from the geocoder's answer off the main thread, so the test waits
		// for it.
		assertEquals("Paris, France", StartApp.waitForText(activity, R.id.location));
		assertEquals(new SimpleDateFormat("dd MMM yyyy").format(Calendar.getInstance().getTime()),
				((TextView) activity.findViewById(R.id.europe_date)).getText().toString());
		// Hijri date: a day number, capitalised month words, and a year from 1400 to 1499.
		assertTrue(((TextView) activity.findViewById(R.id.hijri_date)).getText().toString().matches("\\d+ [A-Z][a-z\\- ]+ 14\\d\\d"));
		String times = ((TextView) activity.findViewById(R.id.txtPrayerTimes)).getText().toString();
		// (?s) lets .* cross line breaks; the text uses 12-hour times with am and pm.
		assertTrue(times, times.matches("(?s)\\s*Fajr - \\d+:\\d\\d am\\s+Sunrise.*Isha - \\d+:\\d\\d pm\\s*"));

		// With an empty answer the place stored by the previous launch is still shown.
		FixedGeocoder.addresses = Collections.emptyList();
		assertEquals("Paris, France", StartApp.waitForText(launch(), R.id.location));
		// With no stored "city_name" and a null answer, the placeholder text stays.
		prefs.edit().remove("city_name").commit();
		FixedGeocoder.addresses = null;
		assertEquals("Locating...", StartApp.waitForText(launch(), R.id.location));
	}
}
