/*
 * Current weather for one city, adding to Weather's fields the sun times, location, humidity,
 * pressure and unit strings; sunrise and sunset start as the moment of construction.
 */
package com.obletia.prayertime.weather;

import java.util.Date;

public class CurrentWeather extends Weather {
    public Date sunrise = new Date();
    public Date sunset = new Date();
    public int cityId = 0;
    public double longitude = 0.0d;
    public double latitude = 0.0d;
    public double humidity = 0.0d;
    public double pressure = 0.0d;
    public String cityName = "";
    public String country = "";
    public String humidityUnit = "";
    public String pressureUnit = "";
    public String temperatureUnit = "";
    public String weatherIcon = "";
}
