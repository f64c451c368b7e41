/*
 * Holds the XML text given to the constructor and fills one CurrentWeather when
 * ParseCurrentWeatherXML runs; getCurrentWeather returns that same object before or after parsing.
 * The parser visits each start tag and copies into matching fields the attributes of city, coord,
 * temperature, humidity, pressure and weather and the text of country. Every other tag is ignored.
 */
package com.obletia.prayertime.weathermethods;

import android.util.Xml;

import com.obletia.prayertime.weather.CurrentWeather;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the weather service's current-weather XML into a CurrentWeather. An empty text leaves it
 * at its defaults, cityId 0.
 */
public class Weather_XMLParse {
	private final String xml;
	private final CurrentWeather currentWeather = new CurrentWeather();

	public Weather_XMLParse(String xml) {
		this.xml = xml;
	}

	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	public void ParseCurrentWeatherXML() throws XmlPullParserException, IOException {
		if (xml.length() == 0)
			return;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// A repeated tag overwrites the values of the earlier one, since each match assigns the
		// fields again.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG)
				continue;
			String tag = parser.getName();
			if (tag.equals("city")) {
				// A missing attribute gives null: Integer.parseInt then throws
				// NumberFormatException and Double.parseDouble NullPointerException. Both leave
				// the method unchecked, and fields already set are kept.
				currentWeather.cityId = Integer.parseInt(parser.getAttributeValue(null, "id"));
				currentWeather.cityName = parser.getAttributeValue(null, "name");
			} else if (tag.equals("coord")) {
				currentWeather.longitude = Double.parseDouble(parser.getAttributeValue(null, "lon"));
				currentWeather.latitude = Double.parseDouble(parser.getAttributeValue(null, "lat"));
			} else if (tag.equals("country")) {
				// nextText returns the element's text and moves to its end tag, so the loop's next
				// call continues after it.
				currentWeather.country = parser.nextText();
			} else if (tag.equals("temperature")) {
				currentWeather.temperature = Double.parseDouble(parser.getAttributeValue(null, "value"));
				currentWeather.temperatureUnit = parser.getAttributeValue(null, "unit");
			} else if (tag.equals("humidity")) {
				currentWeather.humidity = Double.parseDouble(parser.getAttributeValue(null, "value"));
				currentWeather.humidityUnit = parser.getAttributeValue(null, "unit");
			} else if (tag.equals("pressure")) {
				currentWeather.pressure = Double.parseDouble(parser.getAttributeValue(null, "value"));
				currentWeather.pressureUnit = parser.getAttributeValue(null, "unit");
			} else if (tag.equals("weather")) {
				currentWeather.weatherIconId = Integer.parseInt(parser.getAttributeValue(null, "number"));
				currentWeather.weatherDescription = parser.getAttributeValue(null, "value");
				currentWeather.weatherIcon = parser.getAttributeValue(null, "icon");
			}
		}
	}
}
