package com.example.smartouwei.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of every screen. mContext is the activity itself, set before the subclass's own onCreate
 * code runs, so receivers registered through it can be unregistered through "this" and back.
 */
public class BaseActivity extends Activity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
}
