/*
 * Builds the pager's fragments on demand: position 0 from LayoutOne and any other position from
 * LayoutTwo, each given the context passed to the constructor.
 */
package com.obletia.prayertime.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obletia.prayertime.LayoutOne;
import com.obletia.prayertime.LayoutTwo;

/**
 * The two pages of the Times tab: today's prayers, then tomorrow's.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private Context _context;

	public ViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		_context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0)
			return LayoutOne.newInstance(_context);
		return LayoutTwo.newInstance(_context);
	}

	@Override
	public int getCount() {
		// Fixed at two pages; getItem has no case beyond them.
		return 2;
	}
}
