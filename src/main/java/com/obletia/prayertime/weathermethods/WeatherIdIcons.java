/*
 * Checks the number against ranges in the order written: 200s thunderstorm, 300s drizzle, 500s
 * rain, 600s snow, 700s mist, 800 clear, 801 to 804 clouds. So 501 gives the rain drawable, while
 * the 400s and 805 up give 0.
 */
package com.obletia.prayertime.weathermethods;

import com.obletia.prayertime.R;

/**
 * Maps the weather service's condition number to the drawable of its group.
 */
public class WeatherIdIcons {

	/**
	 * Returns 0 for a number outside every group.
	 */
	public static int SetWeatherCondition(int id) {
		if (id >= 200 && id < 300)
			return R.drawable.weather_thunderstorm;
		if (id >= 300 && id < 400)
			return R.drawable.weather_drizzle;
		if (id >= 500 && id < 600)
			return R.drawable.weather_rain;
		if (id >= 600 && id < 700)
			return R.drawable.weather_snow;
		if (id >= 700 && id < 800)
			return R.drawable.weather_mist;
		if (id == 800)
			return R.drawable.weather_clear;
		if (id > 800 && id <= 804)
			return R.drawable.weather_clouds;
		return 0;
	}
}
