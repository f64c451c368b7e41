/*
 * Builds the qibla screen and publishes its views through static fields so MainActivity's sensor
 * callback can update them directly. It writes the fixed kaaba bearing once, then starts both
 * arrows blinking; MainActivity later hides one side based on the current bearing.
 */
package com.obletia.prayertime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QiblaTab extends Fragment {

	// qibla
	public static CompassView compassView = null;
	public static TextView tv, azimuth, qibla_azimuth ;

	public static RelativeLayout qibla_content;
	Animation anim;
	/**
	 * Set to 1 or 0 by MainActivity to mark which arrow is the active one.
	 */
	public static int left_ok;
	public static int right_ok;
	public static ImageView left_arrow, right_arrow;
	// end qibla

	@Override
	public void onCreate(Bundle savedInstanceStates) {
		super.onCreate(savedInstanceStates);

	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstances) {

		View v = inflator.inflate(R.layout.qibla_layout, container, false);

		qibla_content = (RelativeLayout) v.findViewById(R.id.qibla_content);
		compassView = (CompassView) v.findViewById(R.id.compass);

		qibla_azimuth = (TextView) v.findViewById(R.id.mecque_azimuth);
		azimuth = (TextView) v.findViewById(R.id.azimuth);

		left_arrow = (ImageView) v.findViewById(R.id.arrow_left);
		right_arrow = (ImageView) v.findViewById(R.id.arrow_right);

		// Rounds the bearing to whole degrees, e.g. 118.6 becomes "119°".
		qibla_azimuth.setText(getResources().getString(R.string.qibladirection) + " " + String.format("%.0f", SensorsActivity.kaababearing()) + "°");

		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(400);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);

		// One animation runs on both arrows until the first sensor update picks a side.
		left_arrow.startAnimation(anim);
		right_arrow.startAnimation(anim);

		return v;
	}

	

}
