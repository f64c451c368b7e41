/*
 * Cycles a button through three images and labels, chosen by index into STATE_IMAGES and the
 * alert_modes string array; setState accepts 0 to 2 and raises negatives to 0.
 */
package com.obletia.prayertime.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Button;

import com.obletia.prayertime.R;

/**
 * A prayer's alert button: state 0 sound, 1 silent, 2 vibrate. A tap moves to the next state and
 * stores it under "alert_mode" before the click listener runs.
 */
public class ToggleButton extends Button {
	private static final int[] STATE_IMAGES = { R.drawable.alert_sound, R.drawable.alert_silent, R.drawable.alert_vibrate };

	private int state;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * -1, never set, shows as 0.
	 */
	public void setState(int state) {
		this.state = state < 0 ? 0 : state;
		setBackgroundResource(STATE_IMAGES[this.state]);
		setText(getResources().getStringArray(R.array.alert_modes)[this.state]);
	}

	@Override
	public boolean performClick() {
		// Advances 0, 1, 2, 0 and saves the new state before super.performClick runs the click
		// listener, so the listener reads the updated value.
		setState((state + 1) % 3);
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("alert_mode", state).commit();
		return super.performClick();
	}
}
