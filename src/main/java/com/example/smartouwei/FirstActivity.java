/*
 * Decides what happens when the app starts. On the first run it shows a dialog that cannot be
 * dismissed, built from string resources; after that it goes to a permission request or straight
 * to WelcomeActivity. Whether the dialog is due is kept in a private preferences file under the
 * key IS_FIRST_POLICY, and both dialog buttons store 1 there so it appears once. The permission
 * screen is opened through startPermissionsActivity, and its answer comes back through
 * onActivityResult, which either ends the app or continues to WelcomeActivity.
 */
package com.example.smartouwei;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.view.AreaAddWindowPermission;
import com.callatix.smasterFitment.utl.SharedPreferencesUtil;

import gicisy.aromehomes.R;

public class FirstActivity extends BaseActivity {

	/**
	 * Public and static, so other classes share the same preferences object; it is assigned only
	 * in onCreate and stays null until this activity has been created once.
	 */
	public static SharedPreferences sharedPreferences;
	private int IS_FIRST_POLICY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", MODE_PRIVATE);
		// Created here because onResume, which runs after onCreate, and both dialog callbacks call
		// lacksPermissions on it.
		mPermissionsChecker = new PermissionsChecker(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This check runs on every resume, so returning from ServicePolicyInfoActivity evaluates
		// it again; by then the stored value is 1 and the permission branch runs.
		IS_FIRST_POLICY = SharedPreferencesUtil.queryIntValue(sharedPreferences, "IS_FIRST_POLICY");
		if (IS_FIRST_POLICY == 0) {
			AreaAddWindowPermission area = new AreaAddWindowPermission(this, R.style.Dialogstyle, getString(R.string.wenxin_tishi), new AreaAddWindowPermission.PeriodListener() {

				@Override
				public void refreshListener(String peroidStr) {
					// Stores 1 before leaving while this activity stays open, so the next onResume
					// skips the dialog.
					SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST_POLICY", 1);
					startActivity(new Intent(mContext,ServicePolicyInfoActivity.class));
				}

				@Override
				public void cancelListener(String peroidStr) {
					SharedPreferencesUtil.keepShared(sharedPreferences, "IS_FIRST_POLICY", 1);
					if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
						startPermissionsActivity();
					} else {
						startActivity(new Intent(FirstActivity.this, WelcomeActivity.class));
						finish();
					}
				}
			}, getString(R.string.shouci_yuedu), false, getString(R.string.tong_yi), getString(R.string.tongyi_chakan));
			// Both flags stop the back key and outside taps from closing the dialog, so the flow
			// continues only through one of its two listeners.
			area.setCancelable(false);
			area.setCanceledOnTouchOutside(false);
			area.show();
		} else {
			if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
				startPermissionsActivity();
			} else {
				startActivity(new Intent(this, WelcomeActivity.class));
				finish();
			}
		}
	}

	/**
	 * Compared in onActivityResult to tell the answer to this request apart from other results.
	 */
	private static final int REQUEST_CODE = 0;
	@SuppressLint("InlinedApi") static final String[] PERMISSIONS = new String[] {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.INTERNET,
			Manifest.permission.READ_PHONE_STATE
			};
	private PermissionsChecker mPermissionsChecker;

	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// PERMISSIONS_DENIED from this request ends the app here. Every other result, including
		// other request codes, goes to WelcomeActivity.
		if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
			finish();
		} else {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		}
	}
}
