/*
 * Draws a dark ring centred in the view and a green needle with a dot at its tip. The canvas is
 * turned by minus the stored bearing before the needle is drawn. A bearing of 0 leaves the needle
 * pointing straight up, and 90 turns it a quarter turn counter-clockwise.
 */
package com.obletia.prayertime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obletia.prayertime.utils.GlobalData;

/**
 * The Qibla dial: a ring with a needle that points to the Qibla, redrawn from
 * GlobalData.getBearing() on each invalidate.
 */
public class CompassView extends View {
	private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dialPaint.setStyle(Paint.Style.STROKE);
		dialPaint.setStrokeWidth(6);
		dialPaint.setColor(Color.DKGRAY);
		needlePaint.setStrokeWidth(10);
		needlePaint.setColor(Color.rgb(0, 120, 50));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Keeps the ring 8 px inside the smaller half-side, so the 6 px stroke, half of which lies
		// outside the radius, stays in view; a 400 by 300 view gives centre 200,150 and radius
		// 142.
		float radius = Math.min(cx, cy) - 8;
		canvas.drawCircle(cx, cy, radius, dialPaint);
		// the bearing is the phone's heading less the Qibla's, so the Qibla lies at minus it
		canvas.rotate(-GlobalData.getBearing(), cx, cy);
		// Drawn after the rotate, so only the needle and its dot turn while the ring stays put.
		canvas.drawLine(cx, cy, cx, cy - radius, needlePaint);
		canvas.drawCircle(cx, cy - radius, 14, needlePaint);
	}
}
