/*
 * Fetches current weather for the stored coordinates on a worker thread, parses it, and writes the
 * temperature and a condition icon into TimesTab's static views through a handler.
 * CurrentWeatherThread starts that flow. loadBitmap and OpenHttpConnection form a separate path
 * that downloads an image with HTTP GET and decodes it. The coordinates come from default
 * preferences, read once when the class is first loaded.
 */
package com.obletia.prayertime.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obletia.prayertime.MyApplication;
import com.obletia.prayertime.R;
import com.obletia.prayertime.TimesTab;
import com.obletia.prayertime.weather.CurrentWeather;
import com.obletia.prayertime.weathermethods.WeatherIdIcons;
import com.obletia.prayertime.weathermethods.Weather_Network;
import com.obletia.prayertime.weathermethods.Weather_XMLParse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class Weather {

	/**
	 * Created when the class loads, so it posts to that thread's looper; the posted update touches
	 * views, so that thread must be the UI thread.
	 */
	static Handler handler = new Handler();
	static String LATITUDE = "latitude";
static	 String LONGITUDE = "longitude";
/**
 * Read once at class initialization with 0 as the default, so later changes to the stored values
 * are not seen by the download.
 */
static float latitude_shared = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getFloat(LATITUDE, 0);
static float longitude_shared = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getFloat(LONGITUDE, 0);

	 /**
	  * Downloads and parses on a background thread, then posts the view update. A parse or read
	  * error is logged and ends that thread, and no update is posted.
	  */
	 public void CurrentWeatherThread() {
		 
	    	Thread t = new Thread() {
	            @Override
	            public void run() {
	            	Weather_Network weatherCall = new Weather_Network();
	            	String weatherXML = weatherCall.DownloadText(latitude_shared, longitude_shared, 1);
	            	final Weather_XMLParse weatherXMLParse = new Weather_XMLParse(weatherXML);
	            	try {
					weatherXMLParse.ParseCurrentWeatherXML();
	            	} catch(XmlPullParserException e) {
	            	Log.e("Weather", "unreadable weather", e);
	            	return;
	            	} catch(IOException e) {
	            	Log.e("Weather", "unreadable weather", e);
	            	return;
	            	}
	            	// Update the UI on the handler's thread
	            	handler.post(new Runnable() {
	            	@Override
	            	public void run() {
	            	SetCurrentWeatherUIControls(weatherXMLParse);
	            	}
	            	});
	          
	            }
	        };
	        t.start();
	    	 
	    }

	/**
	 * Returns null when an IOException is thrown, including one from building the URL in
	 * OpenHttpConnection.
	 */
	public Bitmap loadBitmap(String URL, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		return bitmap;
	}
	
	
	/**
	 * Returns the response body only for HTTP 200; any other code, or any exception from the cast,
	 * request setup or connect, gives null. Errors from building the URL or opening the connection
	 * are thrown to the caller.
	 */
	private InputStream OpenHttpConnection(String strURL) throws IOException{
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();
		try{
		HttpURLConnection httpConn = (HttpURLConnection)conn;
		httpConn.setRequestMethod("GET");
		httpConn.connect();
		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		inputStream = httpConn.getInputStream();
		} }
		catch (Exception ex)
		{ }
		return inputStream;
		}
	
	
	private void SetCurrentWeatherUIControls(Weather_XMLParse weatherXMLParse){
		SetCurrentWeatherControls(weatherXMLParse.getCurrentWeather());
		}
		
		
		private void SetCurrentWeatherControls(CurrentWeather currentWeather){
			
			
			Log.i("WEAAAAAAAAAATHER",currentWeather.weatherIconId+"");
		
		// A cityId of 0 is taken as no usable reading; otherwise 21.6 rounds to 22, shown as
		// "22°C" and stored under "temperaure".
		if(currentWeather.cityId != 0){
		TimesTab.CurrentTemperature.setText(
		(int) Math.round(currentWeather.temperature)
		+ "\u00b0C");
		
		PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putInt("temperaure",(int) Math.round(currentWeather.temperature)).commit();
		} else {
			TimesTab.CurrentTemperature.setText(" - - " + "\u00b0C");
			
		}
		
		int iconId =
		WeatherIdIcons.SetWeatherCondition(currentWeather.weatherIconId); 
		// SetWeatherCondition returning 0 means no icon is mapped, so the error image is shown.
		if(iconId!=0)
		TimesTab.weatherImage.setImageResource(iconId);
		else
		TimesTab.weatherImage.setImageResource(R.drawable.weather_error) ;
	}
	
	
	
}
