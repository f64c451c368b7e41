/*
 * Builds a query URL from the base, the coordinates, the count and fixed xml and metric options,
 * then reads the body line by line. A non-200 status or any IOException yields an empty string,
 * which Weather_XMLParse treats as no data. The call blocks on the network, so on Android it must
 * run off the main thread.
 */
package com.obletia.prayertime.weathermethods;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obletia.prayertime.MyApplication;
import com.obletia.prayertime.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the weather service for the current weather. Its base URL is the string weather_url, or the
 * "weather_url" preference where one is stored.
 */
public class Weather_Network {

	/**
	 * Returns the XML body of the current weather at lat/lon in metric units, or "" when the
	 * request fails.
	 */
	public String DownloadText(float lat, float lon, int count) {
		Context context = MyApplication.getAppContext();
		String base = PreferenceManager.getDefaultSharedPreferences(context).getString("weather_url", context.getString(R.string.weather_url));
		StringBuilder text = new StringBuilder();
		try {
			// The floats are printed with Java's default formatting, which always uses a dot as
			// the decimal separator.
			URL url = new URL(base + "?lat=" + lat + "&lon=" + lon + "&cnt=" + count + "&mode=xml&units=metric");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Ten seconds each, one limit for connecting and one for every read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				text.append(line).append('\n');
			reader.close();
		} catch (IOException e) {
			return "";
		}
		return text.toString();
	}
}
