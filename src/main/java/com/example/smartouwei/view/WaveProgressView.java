/*
 * Draws a circular gauge sized to the smaller side of the view: a wave-topped fill clipped to the
 * circle, a border ring in the same colour, and text centred in the middle. Each setter clamps or
 * stores its value and then invalidates. onDraw rebuilds both paths from the current size on every
 * pass, so a size change needs no extra handling.
 */
package com.example.smartouwei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import gicisy.aromehomes.R;

/**
 * The oil level: a circle filled from the bottom to progress (0-100) percent, its surface drawn as
 * a wave, with the text centred over it.
 */
public class WaveProgressView extends View {

	private int progress;
	private String text = "";
	private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path circlePath = new Path();
	private Path wavePath = new Path();

	public WaveProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setStyle(Paint.Style.FILL);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setWaveColor(context.getResources().getColor(R.color.rong_progress_green));
		setTextColor(context.getResources().getColor(R.color.rong_text_green));
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setWaveColor(int color) {
		wavePaint.setColor(color);
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float size = Math.min(w, h);
		float cx = w / 2f;
		float cy = h / 2f;
		// Taking off a full stroke width leaves room for the half of the border stroke that lies
		// outside the radius, so the border is not cut off at the view's edge.
		float r = size / 2f - borderPaint.getStrokeWidth();

		if (progress > 0) {
			// The wave's mean level is at progress percent of the circle's height.
			float level = cy + r - 2 * r * progress / 100f;
			// At 100 percent the amplitude is zero, so a full circle shows a flat top. Otherwise
			// the crest is r/12 high: with r 96 it is 8 pixels.
			float amplitude = progress >= 100 ? 0 : r / 12f;
			float left = cx - r;
			float waveLength = r;
			wavePath.reset();
			wavePath.moveTo(left, level);
			// Each pass adds one wavelength of width r, made of a crest and a trough. With x at 0
			// and then r, two passes span the full diameter 2r.
			for (float x = 0; x < 2 * r; x += waveLength) {
				wavePath.rQuadTo(waveLength / 4, -amplitude, waveLength / 2, 0);
				wavePath.rQuadTo(waveLength / 4, amplitude, waveLength / 2, 0);
			}
			// Closing the path down along the circle's bottom turns the wave line into a filled
			// shape, and the clip then trims its square corners.
			wavePath.lineTo(cx + r, cy + r);
			wavePath.lineTo(left, cy + r);
			wavePath.close();
			circlePath.reset();
			circlePath.addCircle(cx, cy, r, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(circlePath);
			canvas.drawPath(wavePath, wavePaint);
			canvas.restore();
		}
		canvas.drawCircle(cx, cy, r, borderPaint);

		textPaint.setTextSize(size / 5f);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative, so shifting the baseline by minus half of ascent plus descent
		// centres the glyphs vertically on cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
