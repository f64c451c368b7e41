/*
 * setViewPager rebuilds one square mark per adapter page and registers a page listener that
 * recolours the marks through select. The pager needs its adapter set first, since its count sizes
 * the row.
 */
package com.obletia.prayertime.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One mark per page of the pager; the mark of the page that is up is selected and green.
 */
public class ViewPagerIndicator extends LinearLayout {

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(final ViewPager pager) {
		removeAllViews();
		// 8 dp converted to pixels, with half of it as margin on each side: at density 2, marks
		// are 16 px with 8 px margins.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, size / 2, size / 2, size / 2);
			addView(new View(getContext()), params);
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Marks the current page at once, since the listener fires only on later changes.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			getChildAt(i).setBackgroundColor(i == position ? Color.rgb(0, 150, 60) : Color.LTGRAY);
		}
	}
}
