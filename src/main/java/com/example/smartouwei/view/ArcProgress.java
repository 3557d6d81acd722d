/*
 * Draws a round-capped arc starting at twelve o'clock whose sweep is progress over max of a full
 * turn. setBoardAndRadius sets both the stroke width and the view's size, so until it is called
 * the view measures 0 by 0.
 */
package com.example.smartouwei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import gicisy.aromehomes.R;

/**
 * A ring of the given stroke width and radius, filled clockwise from the top in proportion to
 * progress over max (max 100 until set).
 */
public class ArcProgress extends View {

	private int arcWidth;
	private int radius;
	private int max = 100;
	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public ArcProgress(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(context.getResources().getColor(R.color.ring_progress));
	}

	public void setBoardAndRadius(Context context, int arcWidth, int radius) {
		this.arcWidth = arcWidth;
		this.radius = radius;
		paint.setStrokeWidth(arcWidth);
		requestLayout();
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always a square of twice the radius:
		// radius 40 gives 80 by 80.
		setMeasuredDimension(radius * 2, radius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for zero or negative progress. A max of zero or less also returns here,
		// which keeps the sweep from dividing by zero.
		if (max <= 0 || progress <= 0) {
			return;
		}
		float half = arcWidth / 2f;
		// The stroke is centred on the oval, so the oval is inset by half the stroke to keep the
		// ring inside the view. With arcWidth 10 and radius 40 the oval runs from 5 to 75.
		oval.set(half, half, radius * 2 - half, radius * 2 - half);
		// Progress above max is capped, so it draws a full ring. For example, 25 of 100 gives 90
		// degrees.
		float sweep = 360f * Math.min(progress, max) / max;
		canvas.drawArc(oval, -90, sweep, false, paint);
	}
}
