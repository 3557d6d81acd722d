/*
 * Draws a square ring progress indicator: a full ring in firstColor, an arc in secondColor
 * starting at the top, and the centred percentage text. The arc covers currentValue out of
 * maxValue. XML attributes set the ring width and the two colours once in the constructor; the
 * setters change the same fields and call invalidate, so onDraw reads them on the next pass.
 * onDraw calls drawCircle, drawSweep and drawText in that order on one shared circlePaint, and
 * drawSweep relies on the STROKE style that drawCircle leaves on it. setProgress takes a percent,
 * clamps it, and either stores it at once or animates toward it.
 */
package com.example.smartouwei.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import gicisy.aromehomes.R;

public class CircleProgressBar extends View {

	// 圆环宽度（px）
	private int circleWidth;
	// 第一个颜色（没有进度的地方的颜色）
	private int firstColor;
	// 第二个颜色（进度的颜色）
	private int secondColor;
	// 最大进度，百分比进度
	private int maxValue = 100;
	// 当前进度
	private int currentValue;
	// 画笔，一个圆一个百分比，需要两个画笔
	private Paint circlePaint, textPaint;
	// 渐变色，暂时没用到
	private int[] colorArray;
	// 扇形区域走的弧度
	private float alphaAngle;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The one- and two-argument constructors delegate here with null attributes and style 0, so a
	 * view created in code gets only the defaults.
	 */
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		colorArray = new int[] { Color.parseColor("#BB9BC5"), Color.parseColor("#BB9BC5") };
		// 获取自定义属性的值
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.circleProgressBar, defStyle, 0);
		// Only attributes actually set in XML are visited, so an unset one keeps the default set
		// here.
		circleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		firstColor = secondColor = Color.parseColor("#FFBB9BC5");
		int n = typedArray.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.circleProgressBar_circleWidth: // 圆环宽度
				circleWidth = typedArray.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
				break;
			case R.styleable.circleProgressBar_firstColor: // 第一个颜色
				firstColor = typedArray.getColor(attr, Color.parseColor("#FFBB9BC5"));
				break;
			case R.styleable.circleProgressBar_secondColor: // 第二个颜色
				secondColor = typedArray.getColor(attr, Color.parseColor("#FFBB9BC5"));
				break;
			}
		}
		// Recycling hands the TypedArray back for reuse, so it must come after the last read from
		// it.
		typedArray.recycle();

		circlePaint = new Paint();
		// 抗锯齿
		circlePaint.setAntiAlias(true);
		// 防抖动
		circlePaint.setDither(true);
		// Stroke width is set here and again by setCircleWidth; the draw methods never reset it.
		circlePaint.setStrokeWidth(circleWidth); // 设置圆环的宽度

		textPaint = new Paint();
		// 抗锯齿
		textPaint.setAntiAlias(true);
		// 防抖动
		textPaint.setDither(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Uses only the spec sizes, not their modes, and takes the smaller for both sides: 400 by
		// 600 px gives 400 by 400. onDraw depends on the square because it uses getWidth for both
		// centre coordinates.
		setMeasuredDimension(Math.min(width, height), Math.min(width, height));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Subtracting half the stroke keeps the stroke, which is drawn centred on the path, inside
		// the view: width 300 and circleWidth 18 give centre 150 and radius 141, so the outer edge
		// lands at 150.
		int radius = centre - circleWidth / 2; // 半径
		// 画圈
		drawCircle(canvas, centre, radius);
		// 扇形走过的区域，再画一个环，只不过都是扇形而已
		drawSweep(canvas, centre, radius);
		// 画文字
		drawText(canvas, centre, radius);
	}

	private void drawCircle(Canvas canvas, int centre, int radius) {
		// Clears any shader so the ring uses plain firstColor; the STROKE style set next also
		// serves drawSweep, which sets no style of its own.
		circlePaint.setShader(null); // 不使用渐变
		// 用于定义的圆环的形状  
		circlePaint.setStyle(Paint.Style.STROKE);   
		circlePaint.setColor(firstColor); // 设置圆环的颜色
		canvas.drawCircle(centre, centre, radius, circlePaint); // 画出圆环
	}

	private void drawSweep(Canvas canvas, int centre, int radius) {
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
		// The shadow layer and round cap are set on the shared circlePaint and stay on it for
		// later drawCircle passes, because drawCircle does not clear them.
		circlePaint.setShadowLayer(10, 10, 10, Color.WHITE);
		circlePaint.setColor(secondColor); // 设置进度颜色
		circlePaint.setStrokeCap(Paint.Cap.ROUND);// 把每段线的结尾处削成半圆
		// Multiplying by 1.0f before dividing keeps the fraction: currentValue 25 of 100 gives 90
		// degrees.
		alphaAngle = currentValue * 360 * 1.0f / maxValue;
		// A start angle of -90 degrees puts the arc's start at the top; a positive sweep runs
		// clockwise, and useCenter false draws only the stroke, not a wedge.
		canvas.drawArc(oval, -90, alphaAngle, false, circlePaint); // 根据进度画圆弧
	}

	/**
	 * 画文字
	 * @param canvas
	 */
	private void drawText(Canvas canvas, int centre, int radius) {
		// %.0f prints the percent with no decimals; with maxValue 100 it equals currentValue, so
		// 33 shows 33%.
		String text = String.format("%.0f",currentValue * 100 * 1.0f / maxValue)+"%";// 百分比显示
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(70.0f);
		textPaint.setColor(Color.parseColor("#BB9BC5"));
		textPaint.setStrokeWidth(0);   
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// Centres the font's top-to-bottom box on the circle centre: with top -60, bottom 15 and
		// centre 150, the baseline is 150 + 37 - 15 = 172.
		int baseline = centre + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
		canvas.drawText(text, centre, baseline, textPaint);
	}

	/**
	 * 设置进度条的宽度
	 */
	public void setCircleWidth(int width) {
		// 这里也是转换Dp进行使用
		this.circleWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
		// The Paint keeps its own copy of the width, so it is updated along with the field before
		// the redraw.
		circlePaint.setStrokeWidth(circleWidth);
		invalidate(); // 重新绘制
	}

	/**
	 * 设置进度条第一个颜色
	 */
	public void setFirstColor(int firstColor) {
		this.firstColor = firstColor;
		circlePaint.setColor(this.firstColor);
		invalidate(); // 重新绘制
	}

	/**
	 * 设置进度条第二个颜色
	 */
	public void setSecondColor(int secondColor) {
		this.secondColor = secondColor;
		circlePaint.setColor(this.secondColor);
		invalidate(); // 重新绘制
	}

	/**
	 * 设置渐变的颜色数组（暂未使用）
	 * @param colorArray
	 */
	public void setColorArray(int[] colorArray) {
	}

	/**
	 * 设置显示的百分比并重画
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Converts a percent to maxValue units with integer division, then clamps to 0..100: 150
		// becomes 100 and -5 becomes 0.
		progress = maxValue * progress / 100; // percent -> value
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		this.currentValue = progress;
		invalidate();
	}

	/**
	 * 可以选择动画效果
	 * @param progress
	 * @param animated
	 */
	@SuppressLint("NewApi")
	public void setProgress(int progress, boolean animated) {
		// Same conversion and clamp as setProgress(int).
		progress = maxValue * progress / 100;
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		// Without animation, the already converted value goes back through setProgress(int), which
		// converts again; with maxValue 100 that leaves it unchanged.
		if (animated) {
			// Animates from 0 on every call, not from the current value, so a second call restarts
			// the arc from empty.
			ValueAnimator animator = ValueAnimator.ofInt(0, progress);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame writes the animated value straight into currentValue and redraws.
					// The OvershootInterpolator lets the value pass the target briefly before it
					// settles on it at the end of the 1000 ms.
					currentValue = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.setInterpolator(new OvershootInterpolator());
			animator.setDuration(1000);
			animator.start();
		} else setProgress(progress);
	}

	/**
	 * Returns progress in maxValue units, which equals a percent only while maxValue is 100;
	 * during an animation it is the latest frame's value.
	 */
	public int getNowValue() {
		return this.currentValue;
	}

}
