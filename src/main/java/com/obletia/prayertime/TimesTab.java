/*
 * Builds the prayer-times tab. On creation it reads the saved coordinates, fills a view pager,
 * starts a weather fetch, shows today's Gregorian and Hijri dates, computes the day's prayer times
 * with PrayTime from the coordinates and device time zone, lists them in a text view and sets the
 * alarm through MyScheduledReceiver. On each resume a background task looks up the place name from
 * the same coordinates and caches it as "city_name", falling back to the cached name when the
 * lookup yields nothing.
 */
package com.obletia.prayertime;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.obletia.prayertime.adapter.ViewPagerAdapter;
import com.obletia.prayertime.utils.AutoResizeTextView;
import com.obletia.prayertime.utils.PrayTime;
import com.obletia.prayertime.utils.ViewPagerIndicator;
import com.obletia.prayertime.utils.Weather;
import com.obletia.service.MyScheduledReceiver;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

public class TimesTab extends Fragment {

	// post latitude and longitude to compute prayer times
	// data shared
	String LATITUDE = "latitude";
	String LONGITUDE = "longitude";
	/**
	 * Filled in onCreateView, which the fragment lifecycle runs before onResume starts
	 * GetCurrentAddress, the other reader of these values.
	 */
	float latitude_shared;
	float longitude_shared;

	TextView hijri_date, eu_date;

	public static ImageView weatherImage;

	TextClock clk;
	ArrayList<String> prayerTimes;
	ArrayList<String> prayerNames;

	public static TextView CurrentTemperature;

	SharedPreferences sharedPreferences;

	// getpositon name
	public static AutoResizeTextView location;

	ViewPagerIndicator vp_indicator;

	// view pager
	private ViewPagerAdapter _adapter;
	private ViewPager _mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstances) {

		View v = inflator.inflate(R.layout.times_layout, container, false);

		// viepager
		_mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
		_adapter = new ViewPagerAdapter(getActivity(), getChildFragmentManager());

		vp_indicator = (ViewPagerIndicator) v.findViewById(R.id.viewpager_indicator);

		 // Kept in a field because GetCurrentAddress reads and writes the cached place name
		 // through it.
		 sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		location = (AutoResizeTextView) v.findViewById(R.id.location);
		
		setUpView();
		setTab();

		// Any exception from starting the weather thread is swallowed so the rest of the view is
		// still built.
		try {

			Weather weather = new Weather();
			weather.CurrentWeatherThread();

		} catch (Exception e) {

		}

		// Binds the indicator only after setUpView has given the pager its adapter.
		vp_indicator.setViewPager(_mViewPager);

		hijri_date = (TextView) v.findViewById(R.id.hijri_date);
		eu_date = (TextView) v.findViewById(R.id.europe_date);

		TextView txtPrayerTimes = (TextView) v.findViewById(R.id.txtPrayerTimes);
		// post latitude and longitude to compute prayer times
		// get data shared
		CurrentTemperature = (TextView) v.findViewById(R.id.CurrentTemperatureText);

		latitude_shared = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat(LATITUDE, 0);
		longitude_shared = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat(LONGITUDE, 0);

		weatherImage = (ImageView) v.findViewById(R.id.WeatherImage);

		Date today = Calendar.getInstance().getTime();

		// prayer

		DateFormat formatter;
		String todayAsString;
		// eu date
		formatter = new SimpleDateFormat("dd MMM yyyy");
		// SimpleDateFormat without a locale uses the device's default locale for the abbreviated
		// month name.
		todayAsString = formatter.format(today);
		System.out.println("Today : " + todayAsString);

		eu_date.setText(todayAsString);

		DateTime dtISO = new DateTime();

		// Converts the current instant to Joda's Islamic calendar; its month number, 1 to 12, is
		// turned into a name by GetMonthName.
		DateTime dtIslamic = dtISO.withChronology(IslamicChronology.getInstance());
		hijri_date.setText(dtIslamic.getDayOfMonth() + " " + GetMonthName(dtIslamic.getMonthOfYear()) + " " + dtIslamic.getYear());

		// calculate prayer timing
		// Set latitude, longitude and timezone

		double latitude = latitude_shared;
		double longitude = longitude_shared;
		// getOffset includes daylight saving and is in ms, so +5:30 (19,800,000 ms) gives 5.5.
		double timezone = (Calendar.getInstance().getTimeZone().getOffset(Calendar.getInstance().getTimeInMillis())) / (1000 * 60 * 60.0);

		// Create the calculator

		PrayTime prayers = new PrayTime();

		// Set timing and calculation method

		prayers.setTimeFormat(prayers.Time12);
		// The calculation settings are fixed here in code before getPrayerTimes is called.
		prayers.setCalcMethod(prayers.Makkah);
		prayers.setAsrJuristic(prayers.Shafii);
		prayers.setAdjustHighLats(prayers.AngleBased);

		int[] offsets = { 0, 0, 0, 0, 0, 0 };

		prayers.tune(offsets);

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// calculate prayer times

		prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);
		// The loop below indexes both lists by the size of prayerTimes, so the names list must be
		// at least as long.
		prayerNames = prayers.getTimeNames();

		MyScheduledReceiver alarm = new MyScheduledReceiver();
		// The alarm is set again each time this view is created.
		alarm.SetAlarmR(getActivity());
		for (int i = 0; i < prayerTimes.size(); i++) {
			// Each entry starts with a newline, so the list begins on the line after any text
			// already in the view.
			txtPrayerTimes.append("\n" + prayerNames.get(i) + " - " + prayerTimes.get(i));
			Log.i("eeee", prayerNames.get(i));

		}

		return v;

	}

	/**
	 * Maps Joda's Islamic month number 1 to 12 to a string resource, e.g. 9 gives
	 * R.string.ramadan; any other number returns "invalid".
	 */
	String GetMonthName(int i) {
		String invalid = "invalid";
		switch (i) {
		case 1:
			return getResources().getString(R.string.Muharram);
		case 2:
			return getResources().getString(R.string.Safar);
		case 3:
			return getResources().getString(R.string.Rabiiawal);
		case 4:
			return getResources().getString(R.string.Rabiitheni);
		case 5:
			return getResources().getString(R.string.Jumadaawal);
		case 6:
			return getResources().getString(R.string.jumadatheni);
		case 7:
			return getResources().getString(R.string.Rajab);
		case 8:
			return getResources().getString(R.string.shaabane);
		case 9:
			return getResources().getString(R.string.ramadan);
		case 10:
			return getResources().getString(R.string.shawal);
		case 11:
			return getResources().getString(R.string.dhualkaida);
		case 12:
			return getResources().getString(R.string.dhualhijja);
		default:
			return invalid;

		}
	}

	@Override
	public void onResume() {
		// this will refresh the currently visible Fragment
		new GetCurrentAddress().execute();
		// Starts the address lookup each time the fragment resumes, then attaches this fragment in
		// a new transaction.
		getActivity().getSupportFragmentManager().beginTransaction().attach(this).commit();
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// viewpager
	private void setUpView() {
		_mViewPager.setAdapter(_adapter);
		_mViewPager.setCurrentItem(0);
	}

	private void setTab() {
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	// Get current address
	private class GetCurrentAddress extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		// get loc name

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread because Geocoder.getFromLocation may block on a network
			// lookup.
			String name_location = getAddress(getActivity(), latitude_shared, longitude_shared);

			return name_location;

		}

		protected void onPostExecute(String result) {

			// getAddress returns an empty string, never null, when nothing is found or the lookup
			// fails, so this test chooses between a fresh name and the cached one, with
			// "Locating..." when nothing is cached.
			if (result.length() > 0) {
				location.setText(result);
				// save location name in diskCach
				sharedPreferences.edit().putString("city_name", result).commit();

			} else
				location.setText(sharedPreferences.getString("city_name", "Locating..."));

		}

	}

	/**
	 * Asks the Geocoder for at most one address and builds "locality, country", or the country
	 * alone when the locality is null, e.g. "Rabat, Morocco". An IOException is logged and leaves
	 * the result empty.
	 */
	public String getAddress(Context context, double latitude, double longitude) {
		StringBuilder result = new StringBuilder();
		try {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				String locality = address.getLocality();
				String country = address.getCountryName();
				if (locality == null)
					result.append(country);
				else {
					result.append(locality + ", ");
					result.append(country);
				}
			}
		} catch (IOException ex) {
			Log.e("tag", ex.getMessage());
		}
		return result.toString();
	}

}
