/*
 * Robolectric tests of the Qibla path: the bearing formula for three start points, compass events
 * changing the Qibla tab's views, and a location fix reaching the preferences. Before each test
 * the default preferences hold latitude 48.8566 and longitude 2.3522.
 */
package com.obletia.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

	private SharedPreferences prefs;

	@Before
	public void storeParis() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putFloat("latitude", 48.8566f).putFloat("longitude", 2.3522f).commit();
	}

	@Test
	public void kaabaBearingFromTheStoredPlace() {
		// kaababearing reads MainActivity's static fields rather than the preferences, so each
		// case sets them first; every expectation allows 0.1 degree.
		MainActivity.latitude_shared = 48.8566f;
		MainActivity.longitude_shared = 2.3522f;
		assertEquals(119.2, SensorsActivity.kaababearing(), 0.1);
		MainActivity.latitude_shared = 40.7128f;
		MainActivity.longitude_shared = -74.0060f;
		assertEquals(58.5, SensorsActivity.kaababearing(), 0.1);
		MainActivity.latitude_shared = -6.2088f;
		MainActivity.longitude_shared = 106.8456f;
		assertEquals(295.2, SensorsActivity.kaababearing(), 0.1);
	}

	/** A phone lying flat, its top towards the heading (degrees from north). */
	private static void point(ShadowSensorManager sensors, Sensor accelerometer, Sensor magnetic, double heading) {
		// Gravity on z alone lays the phone flat. The horizontal field (-20 sin h, 20 cos h) is
		// north as seen by a phone whose top is turned h degrees east of it, and -40 on z points
		// down, so getOrientation gives an azimuth of h.
		double a = Math.toRadians(heading);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.81f }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
				.setValues(new float[] { (float) (-20 * Math.sin(a)), (float) (20 * Math.cos(a)), -40 }).build());
		// Runs the work posted to the main looper so the views reflect the events before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void compassEventsTurnTheQiblaTab() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// Added before launching, so onResume's getDefaultSensor finds both sensors and the
		// activity registers for them.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetic);
		MainActivity activity = TimesTabTest.launch();
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The expected 119 is the bearing from the stored place, 119.2 in the first test.
		assertEquals("Qibla direction 119°", ((TextView) activity.findViewById(R.id.mecque_azimuth)).getText().toString());

		// With a Qibla bearing of 119.2, onSensorChanged stores 359.8 for heading 119; the test
		// expects the azimuth text and the green Qibla colour.
		point(sensors, accelerometer, magnetic, 119);
		assertEquals("119°", ((TextView) activity.findViewById(R.id.azimuth)).getText().toString());
		assertEquals(app.getResources().getColor(R.color.green_qibla),
				((ColorDrawable) activity.findViewById(R.id.qibla_content).getBackground()).getColor());

		// Heading 90 would store 330.8; the test expects the default colour, only the right arrow
		// shown at full alpha, and no animation on the left one.
		point(sensors, accelerometer, magnetic, 90);
		assertEquals("90°", ((TextView) activity.findViewById(R.id.azimuth)).getText().toString());
		assertEquals(app.getResources().getColor(R.color.default_color_qibla),
				((ColorDrawable) activity.findViewById(R.id.qibla_content).getBackground()).getColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_right).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(255, ((ImageView) activity.findViewById(R.id.arrow_right)).getImageAlpha());
		assertNull(activity.findViewById(R.id.arrow_left).getAnimation());

		// Heading 150 would store 30.8, and the expected arrows swap sides.
		point(sensors, accelerometer, magnetic, 150);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrow_right).getVisibility());
		assertEquals(255, ((ImageView) activity.findViewById(R.id.arrow_left)).getImageAlpha());
		assertNull(activity.findViewById(R.id.arrow_right).getAnimation());

		// Turning back to 90 must leave the left arrow without an animation.
		point(sensors, accelerometer, magnetic, 90);
		assertNull(activity.findViewById(R.id.arrow_left).getAnimation());
	}

	@Test
	public void locationFixIsStored() {
		TimesTabTest.launch();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(21.4225);
		fix.setLongitude(39.8262);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered in onResume, and
		// onLocationChanged saves it through storeLocation.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The 1e-4 tolerance covers the coordinates being saved as floats.
		assertEquals(21.4225f, prefs.getFloat("latitude", 0), 1e-4);
		assertEquals(39.8262f, prefs.getFloat("longitude", 0), 1e-4);
	}
}
