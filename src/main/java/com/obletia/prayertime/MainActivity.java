/*
 * Hosts two tabs, prayer times and qibla compass, and drives the qibla screen from sensor updates
 * by writing straight into QiblaTab's static views. On first run it seeds default prayer settings
 * in the default shared preferences. Back presses are held back until the user has rated: each
 * unrated back press bumps a counter and, from the second one on, shows a rating dialog whose
 * result is saved as "rating_status" before the activity closes. Location updates refresh
 * LayoutOne's adapter before being passed on to SensorsActivity.
 */
package com.obletia.prayertime;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obletia.prayertime.utils.GlobalData;
import com.obletia.service.SettingActivity;

public class MainActivity extends SensorsActivity implements RatingBar.OnRatingBarChangeListener {

	private FragmentTabHost mTabHost;

	// data shared
	String LATITUDE = "latitude";
	String LONGITUDE = "longitude";
	/**
	 * Saved coordinates, read in onCreate with 0 as the default when none have been stored yet.
	 */
	static float latitude_shared;
	static float longitude_shared;
	// end datat shared

	View customDialogView;

	ProgressDialog pDialog;

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Multiplied into milliseconds in rating_method; at 0 it adds no wait, so only the counter
	 * decides when the prompt appears.
	 */
	private final static int DAYS_UNTIL_PROMPT = 0;// Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 2;// Min number of launches

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.horaires)).setIndicator(getResources().getString(R.string.horaires), null), TimesTab.class, null);

		mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.qibla)).setIndicator(getResources().getString(R.string.qibla), null), QiblaTab.class, null);

		latitude_shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat(LATITUDE, 0);
		longitude_shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat(LONGITUDE, 0);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();
		editor.putBoolean("rated", false); // clear RATED ADAPTER
		editor.commit();
		// init prayer settings
		if (sharedPreferences.getString("method", "no selection").equals("no selection")) {
			// Runs only while "method" has no stored value, so these defaults are written once and
			// do not overwrite choices made later in settings. Each put is committed on its own.
			sharedPreferences.edit().putInt("adhan", R.raw.makkah).commit();

			sharedPreferences.edit().putString("adhan_type", "9").commit();
			sharedPreferences.edit().putString("method", "3").commit();
			sharedPreferences.edit().putString("madhheb", "0").commit();
			sharedPreferences.edit().putString("angle", "3").commit();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b = false;

		int id = item.getItemId();

		// Returning true marks the item as handled here; any other id falls through to the
		// superclass.
		if (id == R.id.action_speaker) {
			b = true;
			Intent in_adhan = new Intent(this, AdhanListPlayer.class);
			startActivity(in_adhan);

		} else if (id == R.id.action_share) {
			b = true;
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "Download The best Muslim prayers Application https://play.google.com/store/apps/details?id=com.obletia.prayertime";
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Muslim prayers");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));

		} else if (id == R.id.action_settings) {
			b = true;
			Intent in = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(in);

		} else {
			b = super.onOptionsItemSelected(item);
		}
		return b;

	}

	public void onSensorChanged(SensorEvent evt) {

		super.onSensorChanged(evt);

		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER || evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			// compassView stays null until QiblaTab has built its view; the other static views
			// read below are assigned in the same onCreateView, so this one check covers them too.
			if (QiblaTab.compassView != null) {
				QiblaTab.compassView.postInvalidate();

				// Adds the kaaba bearing to the current bearing and wraps once past 360, e.g. 300
				// + 119 = 419 becomes 59; a sum of exactly 360 is left as is.
				double azimuth = GlobalData.getBearing() + SensorsActivity.kaababearing();
				if (azimuth > 360)
					azimuth = azimuth - 360;

				QiblaTab.azimuth.setText(String.format("%.0f", azimuth) + "°");

				// animate blink
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				// Fades in over 400 ms after a 20 ms offset, then reverses forever, which makes
				// the chosen arrow blink. After this, the background turns green when the bearing
				// is within 3 degrees of 0 (above 357 or below 3) and the default color otherwise.
				anim.setDuration(400);
				anim.setStartOffset(20);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);

				// change bacground green
				if (GlobalData.getBearing() > 357 || GlobalData.getBearing() < 3)
					QiblaTab.qibla_content.setBackgroundResource(R.color.green_qibla);
				else
					QiblaTab.qibla_content.setBackgroundResource(R.color.default_color_qibla);

				// turn left qibla
				if (GlobalData.getBearing() > 180) {
					// Reached when the bearing is above 180: only the right arrow shows and
					// blinks, and right_ok becomes 1. Below 180 the next block does the reverse;
					// at exactly 180 neither block runs and the arrows keep their last state.
					QiblaTab.left_arrow.setVisibility(View.INVISIBLE);
					QiblaTab.left_arrow.clearAnimation();
					QiblaTab.right_arrow.setVisibility(View.VISIBLE);
					QiblaTab.left_ok = 0;

					QiblaTab.right_ok = 1;
					QiblaTab.right_arrow.startAnimation(anim);
					QiblaTab.right_arrow.setAlpha(255);

				}
				// turn right qibla
				if (GlobalData.getBearing() < 180) {
					QiblaTab.left_arrow.setVisibility(View.VISIBLE);
					QiblaTab.right_arrow.setVisibility(View.INVISIBLE);
					QiblaTab.right_arrow.clearAnimation();

					QiblaTab.left_ok = 1;
					QiblaTab.right_ok = 0;
					QiblaTab.left_arrow.startAnimation(anim);
					QiblaTab.left_arrow.setAlpha(255);
				}

			}

		}

	}

	/**
	 * Until "rating_status" is "rateok" a back press does not leave the activity; it goes to
	 * rating_method instead.
	 */
	public void onBackPressed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String theValue = prefs.getString("rating_status", "defaultStringIfNothingFound");
		if (theValue.equals("rateok")) {

			super.onBackPressed();

		} else {
			rating_method();
		}

	}

	private void rating_method() {

		// Skipped entirely when "dontshowagain" is true.
		if (!sharedPreferences.getBoolean("dontshowagain", false)) {

			// Increment launch counter
			long launch_count = sharedPreferences.getLong("launch_count", 0) + 1;
			// Counts unrated back presses: the first stores 1 and shows nothing, the second stores
			// 2 and reaches the popup, because LAUNCHES_UNTIL_PROMPT is 2.
			editor.putLong("launch_count", launch_count);

			// Get date of first launch

			Long date_firstLaunch = sharedPreferences.getLong("date_firstlaunch", 0);

			// A stored 0 means no first-launch time exists yet, so the current time is recorded
			// once and reused afterwards.
			if (date_firstLaunch == 0) {

				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);

			}

			// Wait at least n days before opening

			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				// With DAYS_UNTIL_PROMPT at 0 the added term is 0 * 24 * 60 * 60 * 1000 = 0, so
				// this holds whenever the clock is not behind the recorded first-launch time.
				if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {

					rating_popup();
				}
			}

			// Commits the counter and first-launch time together through the editor created in
			// onCreate.
			editor.commit();
		}

	}

	private void rating_popup() {

		// Kept in a field so onRatingChanged can reach the low-rating message inside the same
		// view.
		customDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);

		// construct an alert dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);

		// set custom dialog view on alert dialog
		RatingBar ratingBar = (RatingBar) customDialogView.findViewById(R.id.ratingBar);

		Button btn_later = (Button) customDialogView.findViewById(R.id.later);
		btn_later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the activity without saving a rating, so back presses in a later session
				// keep counting and prompting.
				finish();

			}
		});

		// Rating changes are delivered to this activity's onRatingChanged.
		ratingBar.setOnRatingBarChangeListener(this);
		builder.setView(customDialogView);

		// create alert dialog and show it
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = prefs.edit();
		// Any rating, high or low, is stored as "rateok", so later back presses leave normally.
		edit.putString("rating_status", "rateok");
		edit.commit();

		// Below 4 stars the message is shown and the activity finishes after 3000 ms; 4 or more
		// opens the store page for this package and finishes at once.
		if (rating < 4) {
			TextView tv_msg = (TextView) customDialogView.findViewById(R.id.mauvaise_note);
			tv_msg.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			final Runnable r = new Runnable() {
				public void run() {
					finish();
				}
			};
			handler.postAtTime(r, SystemClock.uptimeMillis() + 3000);
			handler.postDelayed(r, 3000);

		} else {
			Intent in_rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obletia.prayertime"));
			startActivity(in_rate);
			finish();

		}

	}

	 @Override
	    public void onLocationChanged(Location location) {
	 // Refreshes LayoutOne's list before SensorsActivity handles the new location.
	 LayoutOne.adapter.notifyDataSetChanged();
	        super.onLocationChanged(location);

	    }

}
