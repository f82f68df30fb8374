/*
 * Draws a clockwise arc from the top whose sweep follows the percent passed to setMainProgress,
 * which triggers a redraw.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度，按百分比画弧
 */
public class CircleProgress extends View {
	private int mainProgress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
	}

	public void setMainProgress(int percent) {
		mainProgress = percent;
		// invalidate must be called on the UI thread.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by 3, half the stroke width of 6, keeps the stroke inside the view.
		oval.set(3, 3, getWidth() - 3, getHeight() - 3);
		// A start of -90 degrees is the top of the circle; 25 percent sweeps 90 degrees.
		canvas.drawArc(oval, -90, mainProgress * 360 / 100f, false, paint);
	}
}
