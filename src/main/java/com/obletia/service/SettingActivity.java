/*
 * Puts a new PrefFragment in place of the activity's content through the framework
 * FragmentManager, not the support one.
 */
package com.obletia.service;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the settings screen, PrefFragment.
 */
public class SettingActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefFragment()).commit();
	}
}
