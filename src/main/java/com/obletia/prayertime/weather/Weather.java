/*
 * Base weather reading whose public fields all start at zero or an empty string.
 */
package com.obletia.prayertime.weather;

public class Weather {
    public int weatherIconId = 0;
    public double lowTemp = 0.0d;
    public double highTemp = 0.0d;
    public double temperature = 0.0d;
    public String weatherDescription = "";
}
