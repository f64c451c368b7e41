/*
 * Merges accelerometer and magnetometer readings into a heading and stores that heading less the
 * great-circle bearing to the Kaaba through GlobalData.setBearing. Listeners are registered in
 * onResume and removed in onPause, so readings and fixes arrive only while the screen is in front.
 * Each fix, and the last known one at creation, goes to the default preferences and to GlobalData.
 * kaababearing takes its start point from MainActivity's static latitude_shared and
 * longitude_shared, not from the preferences storeLocation writes.
 */
package com.obletia.prayertime;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;

import com.obletia.prayertime.utils.GlobalData;

/**
 * Base of MainActivity: turns compass sensor readings into the angle between the phone's heading
 * and the Qibla, and stores each location fix for the other screens.
 */
public class SensorsActivity extends ActionBarActivity implements SensorEventListener, LocationListener {

	private static final double KAABA_LATITUDE = 21.4225;
	private static final double KAABA_LONGITUDE = 39.8262;

	private SensorManager sensorManager;
	private LocationManager locationManager;
	/**
	 * Both stay null until the first event of their type, and onSensorChanged waits until both are
	 * set.
	 */
	private float[] gravity;
	private float[] geomagnetic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Falls back to the network provider when GPS has no last fix; with neither, nothing is
		// stored until onLocationChanged runs.
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null)
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null)
			storeLocation(last);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
		// Zero minimum time and distance ask for every update each provider produces.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(this);
	}

	/**
	 * Initial great-circle bearing, 0 to 360 degrees, from the stored location to the Kaaba.
	 */
	static double kaababearing() {
		double lat = Math.toRadians(MainActivity.latitude_shared);
		double kaabaLat = Math.toRadians(KAABA_LATITUDE);
		double dLon = Math.toRadians(KAABA_LONGITUDE - MainActivity.longitude_shared);
		double y = Math.sin(dLon) * Math.cos(kaabaLat);
		double x = Math.cos(lat) * Math.sin(kaabaLat) - Math.sin(lat) * Math.cos(kaabaLat) * Math.cos(dLon);
		// atan2 gives -180 to 180; adding 360 and taking the remainder maps it into 0 up to 360,
		// so -64.8 becomes 295.2.
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/**
	 * Stores the phone's heading less the Qibla bearing, 0 to 360, once both readings are known.
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravity = evt.values.clone();
		else if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			geomagnetic = evt.values.clone();
		if (gravity == null || geomagnetic == null)
			return;
		float[] rotation = new float[9];
		// getRotationMatrix returns false when the two readings give no usable rotation; the
		// stored bearing then keeps its previous value.
		if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			double heading = Math.toDegrees(orientation[0]);
			// Java's % keeps the sign of the left side, so the remainder is taken twice: a heading
			// of -30 against a Qibla bearing of 119.2 gives -149.2, then 210.8.
			GlobalData.setBearing((float) (((heading - kaababearing()) % 360 + 360) % 360));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(Location location) {
		storeLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	private void storeLocation(Location location) {
		// commit writes synchronously; the coordinates are narrowed to float before saving.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putFloat("latitude", (float) location.getLatitude())
				.putFloat("longitude", (float) location.getLongitude()).commit();
		GlobalData.setCurrentLocation(location);
	}
}
