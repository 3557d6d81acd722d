/*
 * A TextView whose height follows its width: when the width is exact and the ratio attribute from
 * XML is positive, onMeasure asks for a height of width divided by ratio.
 */
package com.example.smartouwei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import gicisy.aromehomes.R;

public class MyTestView extends TextView{
	private float mRatio=0;


	public MyTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public MyTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * This constructor skips init, so mRatio stays 0 and measuring behaves like a plain TextView.
	 */
	public MyTestView(Context context) {
		super(context);
	}
	
	private void init(Context context, AttributeSet attrs) {
	    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoweTextView);

	    mRatio = ta.getFloat(R.styleable.LoweTextView_ratio, 0.0f);

	    ta.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Adding 0.5 before the int cast rounds to the nearest pixel: width 301 px with ratio 2
	    // gives 150.5 + 0.5, so 151 px. In every other case the original height spec passes
	    // through unchanged.
	    super.onMeasure(widthMeasureSpec, 
	            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && mRatio > 0.0f ? 
	            MeasureSpec.makeMeasureSpec((int) ((MeasureSpec.getSize(widthMeasureSpec) / mRatio) + 0.5f), MeasureSpec.EXACTLY) : heightMeasureSpec);

	}


}
