/*
 * Shows a splash screen for 1.5 seconds, then opens the guide on first run or the main screen
 * after that. A worker thread only queues a delayed message, and the handler reads the first-run
 * flag from preferences to pick the target, marks the guide as seen and closes the splash.
 */
package com.example.smartouwei;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.smartouwei.base.BaseActivity;
import com.callatix.smasterFitment.utl.SharedPreferencesUtil;

import gicisy.aromehomes.R;

public class WelcomeActivity extends BaseActivity {

	/**
	 * A stored value of 0 means the guide has not been shown yet.
	 */
	private int IS_FIRST = 0;
	/**
	 * Static and public, so this preferences file stays reachable after the splash activity has
	 * finished.
	 */
	public static SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		sharedPreferences = this.getSharedPreferences("XlinkOfficiaDemo",
				MODE_PRIVATE);
		IS_FIRST = SharedPreferencesUtil.queryIntValue(sharedPreferences,
				"IS_FIRST");
		// The worker thread only posts a delayed message. The jump to the next screen still runs on
		// the thread that created the handler.
		Thread myThread = new Thread() {// 创建子线程
			@Override
			public void run() {
				// The welcome screen stays for 1.5 seconds.
				handler.sendEmptyMessageDelayed(1, 1500);
			}
		};
		myThread.start();// 启动线程

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			// 首次运行先看引导页
			if (IS_FIRST == 0) {
				// The flag is written before the guide opens, so every later launch goes straight
				// to MainActivity.
				SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST", 1);
				intent = new Intent(WelcomeActivity.this, ShowHelperActivity.class);
			} else {
				intent = new Intent(WelcomeActivity.this, MainActivity.class);
			}
			// Finishing right after the start removes the splash from the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();

		}
	};

	/**
	 * 检测设备是不是PAD设备如果是PAD设备返回true如果是phone设备返回false
	 */
	public boolean isPad(Context context) {
		// Masks out the size bits of screenLayout, so large and extra-large screens both count as
		// a tablet.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
