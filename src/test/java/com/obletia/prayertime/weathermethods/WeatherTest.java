/*
 * Tests for reading current weather from XML, for mapping condition numbers to icons, and for how
 * the times tab shows weather. The tab tests reuse StartApp's local server process, started with
 * chosen values, and also check the offline fallback and that malformed XML does not crash the
 * app.
 */
package com.obletia.prayertime.weathermethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletia.prayertime.MainActivity;
import com.obletia.prayertime.R;
import com.obletia.prayertime.StartApp;
import com.obletia.prayertime.weather.CurrentWeather;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Test
	public void parsesTheCurrentWeather() throws Exception {
		Weather_XMLParse parse = new Weather_XMLParse("<?xml version=\"1.0\"?><current>"
				+ "<city id=\"2643743\" name=\"London\"><coord lon=\"-0.13\" lat=\"51.51\"/><country>GB</country></city>"
				+ "<temperature value=\"280.15\" min=\"279\" max=\"281\" unit=\"kelvin\"/><humidity value=\"81\" unit=\"%\"/>"
				+ "<pressure value=\"1012\" unit=\"hPa\"/><weather number=\"701\" value=\"mist\" icon=\"50d\"/></current>");
		parse.ParseCurrentWeatherXML();
		CurrentWeather weather = parse.getCurrentWeather();
		assertEquals(2643743, weather.cityId);
		assertEquals("London", weather.cityName);
		assertEquals("GB", weather.country);
		assertEquals(51.51, weather.latitude, 1e-9);
		assertEquals(-0.13, weather.longitude, 1e-9);
		assertEquals(280.15, weather.temperature, 1e-9);
		assertEquals("kelvin", weather.temperatureUnit);
		assertEquals(81, weather.humidity, 1e-9);
		assertEquals(1012, weather.pressure, 1e-9);
		assertEquals("hPa", weather.pressureUnit);
		assertEquals(701, weather.weatherIconId);
		assertEquals("mist", weather.weatherDescription);
		assertEquals("50d", weather.weatherIcon);

		// Empty input leaves the fields at their defaults instead of throwing.
		Weather_XMLParse empty = new Weather_XMLParse("");
		empty.ParseCurrentWeatherXML();
		assertEquals(0, empty.getCurrentWeather().cityId);
	}

	@Test
	public void iconGroupsFollowTheConditionNumber() {
		// Each group covers a range of numbers; the boundaries checked are 531 (rain), 781 (mist),
		// 800 (clear) and 804 (clouds), and numbers outside every group, such as 805 and 0, give
		// 0.
		assertEquals(R.drawable.weather_thunderstorm, WeatherIdIcons.SetWeatherCondition(211));
		assertEquals(R.drawable.weather_drizzle, WeatherIdIcons.SetWeatherCondition(300));
		assertEquals(R.drawable.weather_rain, WeatherIdIcons.SetWeatherCondition(531));
		assertEquals(R.drawable.weather_snow, WeatherIdIcons.SetWeatherCondition(600));
		assertEquals(R.drawable.weather_mist, WeatherIdIcons.SetWeatherCondition(781));
		assertEquals(R.drawable.weather_clear, WeatherIdIcons.SetWeatherCondition(800));
		assertEquals(R.drawable.weather_clouds, WeatherIdIcons.SetWeatherCondition(804));
		assertEquals(0, WeatherIdIcons.SetWeatherCondition(805));
		assertEquals(0, WeatherIdIcons.SetWeatherCondition(0));
	}

	private static MainActivity launchAndWait() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the temperature text, which is filled both on success and on failure.
		StartApp.waitForText(activity, R.id.CurrentTemperatureText);
		return activity;
	}

	@Test
	public void timesTabShowsTheStandInsWeather() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putFloat("latitude", 48.8566f).putFloat("longitude", 2.3522f).commit();
		// 21.5 is shown rounded as 22 °C with the rain icon, and 22 is stored under the key
		// spelled "temperaure".
		Process server = StartApp.startWeatherStandIn("--temp", "21.5", "--weather", "500");
		try {
			MainActivity activity = launchAndWait();
			assertEquals("22\u00b0C", ((TextView) activity.findViewById(R.id.CurrentTemperatureText)).getText().toString());
			assertEquals(R.drawable.weather_rain, shadowOf(((ImageView) activity.findViewById(R.id.WeatherImage)).getDrawable()).getCreatedFromResId());
			assertEquals(22, prefs.getInt("temperaure", 0));
		} finally {
			server.destroy();
			// waitFor makes sure the process is gone before the next launch; the preference still
			// points at its port, so the request fails.
			server.waitFor();
		}
		MainActivity offline = launchAndWait();
		// A failed request shows the dashed temperature and the error icon.
		assertEquals(" - - \u00b0C", ((TextView) offline.findViewById(R.id.CurrentTemperatureText)).getText().toString());
		assertEquals(R.drawable.weather_error, shadowOf(((ImageView) offline.findViewById(R.id.WeatherImage)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unreadableWeatherLeavesTheAppRunning() throws Exception {
		// A "<" in the city name makes the served XML unreadable.
		Process server = StartApp.startWeatherStandIn("--city", "<");
		Throwable[] crash = { null };
		// Exceptions from background threads are recorded instead of ending the run; the loop then
		// watches for up to 3 s.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			for (int i = 0; i < 30 && crash[0] == null; i++)
				Thread.sleep(100);
		} finally {
			// The handler is cleared even on failure so later tests keep the default behaviour.
			Thread.setDefaultUncaughtExceptionHandler(null);
			server.destroy();
			server.waitFor();
		}
		assertNull(crash[0]);
	}
}
