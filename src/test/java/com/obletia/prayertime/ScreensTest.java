/*
 * Robolectric tests for the adhan list screen, the settings screen, the main activity's options
 * menu and its back-press rating dialog. Before each test, a location and string-valued
 * calculation choices are written to the default shared preferences. Each test then drives the UI
 * through shadows and reads those same preferences to check what the screens stored. Every dialog
 * step goes through latestDialog, which drains the main looper first, and started activities are
 * popped in order from the shadow application.
 */
package com.obletia.prayertime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obletia.service.PrefFragment;
import com.obletia.service.SettingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Default shared preferences of the test application: seeded before each test and read back to
	 * check what the screens wrote.
	 */
	private SharedPreferences prefs;
	/**
	 * Shadow of the application, used to pop the intents the screens start, one per call and in
	 * the order they were started.
	 */
	private ShadowApplication app;

	@Before
	public void storeParis() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit rather than apply, so the values are written before any activity reads them; the
		// settings test relies on madhheb "1" and angle "2" showing as "Hanafi" and "One seventh".
		prefs.edit().putFloat("latitude", 48.8566f).putFloat("longitude", 2.3522f).putString("method", "3")
				.putString("madhheb", "1").putString("angle", "2").commit();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a fresh row view and returns the drawable resource id behind its play icon, or 0 when
	 * the icon has no background; the checkmark marks the chosen adhan, so this tells which row is
	 * selected without scrolling the list.
	 */
	private static int icon(ListView list, int position) {
		ImageView play = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.play);
		return play.getBackground() == null ? 0 : shadowOf(play.getBackground()).getCreatedFromResId();
	}

	private static AlertDialog latestDialog() {
		// Dialogs are shown from posted work, so the main looper is drained first; without it the
		// previous dialog, or null, would come back.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void adhanListPlaysAndSelects() {
		// Every media source reports a 3000 ms length, so the shadow player can prepare and play
		// without real audio data.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<AdhanListPlayer> screen = Robolectric.buildActivity(AdhanListPlayer.class).setup();
		AdhanListPlayer activity = screen.get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// 19 entries; with no "adhan" stored by the seed, row 9 carries the checkmark and row 5
		// has no icon.
		assertEquals(19, list.getAdapter().getCount());
		assertEquals("Adhan Makkah", ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.adhan_name)).getText().toString());
		assertEquals(R.drawable.checkmark, icon(list, 9));
		assertEquals(0, icon(list, 5));

		// Clicking row 5 opens a menu whose item 1 is Play.
		shadowOf(list).performItemClick(5);
		AlertDialog menu = latestDialog();
		assertArrayEquals(new CharSequence[] { "Select", "Play", "Cancel" }, shadowOf(menu).getItems());
		shadowOf(menu).clickOnItem(1);
		assertTrue(activity.mPlayer.isPlaying());
		assertEquals(R.raw.indonesia, shadowOf(activity.mPlayer).getSourceResId());
		// The first player is kept so the test can check that it has reached END after the next
		// two clicks on item 1.
		MediaPlayer first = activity.mPlayer;
		shadowOf(latestDialog()).clickOnItem(1);
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		AlertDialog playing = latestDialog();
		assertArrayEquals(new CharSequence[] { "Select", "Stop", "Cancel" }, shadowOf(playing).getItems());
		// Item 0 (Select) stops playback and stores the raw resource id, the row position and the
		// display name under three keys; the checkmark then moves from row 9 to row 5.
		shadowOf(playing).clickOnItem(0);
		assertFalse(activity.mPlayer.isPlaying());
		assertEquals(R.raw.indonesia, prefs.getInt("adhan", 0));
		assertEquals(5, prefs.getInt("checked_adhan", -1));
		assertEquals("Adhan Indonesia", prefs.getString("adhan_summary", null));
		assertEquals(R.drawable.checkmark, icon(list, 5));
		assertEquals(0, icon(list, 9));

		// The home item finishes the activity, and destroying it must leave the current player in
		// END.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		screen.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mPlayer).getState());
	}

	@Test
	public void settingsShowTheStoredChoicesAndStoreAChange() {
		// LED off is stored first so the summary check covers the false case of the light switch.
		prefs.edit().putBoolean("LightOnOff", false).commit();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		PrefFragment settings = (PrefFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		// Creating the settings screen leaves exactly one alarm scheduled.
		assertEquals(1, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertEquals("Muslim World League", settings.findPreference("method").getSummary());
		assertEquals("Hanafi", settings.findPreference("madhheb").getSummary());
		assertEquals("One seventh", settings.findPreference("angle").getSummary());
		assertEquals("LED off", settings.findPreference("LightOnOff").getSummary());
		assertEquals("Starts with the phone", settings.findPreference("isAutoStartEnabled").getSummary());
		assertEquals("Adhan Makkah", settings.findPreference("appel").getSummary());
		// The adhan entry opens the list screen through the intent attached to the preference.
		assertEquals(AdhanListPlayer.class.getName(), settings.findPreference("appel").getIntent().getComponent().getClassName());

		ListPreference method = (ListPreference) settings.findPreference("method");
		// Mirrors the preference framework on a user pick: the value is stored only when the
		// change listener returns true, and the listener must also refresh the summary.
		if (method.getOnPreferenceChangeListener().onPreferenceChange(method, "2"))
			method.setValue("2");
		assertEquals("2", prefs.getString("method", null));
		assertEquals("Islamic Society of North America", method.getSummary());

		Preference rating = settings.findPreference("rating");
		// Rating and feedback act through click listeners; each starts one activity, popped here
		// in the same order.
		rating.getOnPreferenceClickListener().onPreferenceClick(rating);
		Intent store = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.obletia.prayertime", store.getDataString());
		Preference feedback = settings.findPreference("feedback");
		feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
		Intent chooser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feedback starts a chooser that wraps an intent typed as an email message.
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void menuOpensAdhansSharesAndSettings() {
		// launch also drains the main looper, so the activity is fully set up before its menu is
		// built.
		MainActivity activity = TimesTabTest.launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Three items; each click below starts one activity, read back in order.
		assertEquals(3, menu.size());

		shadowOf(activity).clickMenuItem(R.id.action_speaker);
		assertEquals(AdhanListPlayer.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent chooser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text must carry the app's package id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.obletia.prayertime"));
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(SettingActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksForARatingThenLeaves() {
		// The first back press opens no dialog; only the second one shows the rating dialog.
		MainActivity low = TimesTabTest.launch();
		low.onBackPressed();
		assertNull(latestDialog());
		low.onBackPressed();
		AlertDialog dialog = latestDialog();
		View message = dialog.findViewById(R.id.mauvaise_note);
		// The low-rating message stays hidden until a rating is given.
		assertEquals(View.GONE, message.getVisibility());
		((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
		// A rating of 2 shows the message, and the activity then finishes on its own within three
		// seconds of looper time.
		assertEquals(View.VISIBLE, message.getVisibility());
		assertFalse(low.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(low.isFinishing());

		// After that rating the next launch leaves on a single back press.
		MainActivity rated = TimesTabTest.launch();
		rated.onBackPressed();
		assertTrue(rated.isFinishing());

		// Removing rating_status brings the dialog back, and here one back press is enough to show
		// it; a rating of 5 opens the store page and finishes at once.
		prefs.edit().remove("rating_status").commit();
		MainActivity high = TimesTabTest.launch();
		high.onBackPressed();
		((RatingBar) latestDialog().findViewById(R.id.ratingBar)).setRating(5);
		assertEquals("market://details?id=com.obletia.prayertime", app.getNextStartedActivity().getDataString());
		assertTrue(high.isFinishing());

		prefs.edit().remove("rating_status").commit();
		MainActivity later = TimesTabTest.launch();
		later.onBackPressed();
		// The "later" button finishes the activity without opening the store.
		latestDialog().findViewById(R.id.later).performClick();
		assertTrue(later.isFinishing());
	}
}
