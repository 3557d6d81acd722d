/*
 * Walks FirstActivity's first launch under Robolectric: the policy notice, PermissionsActivity
 * started for a result, WelcomeActivity, the ShowHelperActivity guide and MainActivity.
 * Robolectric only records started activities, so each step builds the next activity from the
 * recorded Intent, and receiveResult hands PermissionsActivity's result code back to
 * FirstActivity. grant narrows the permissions counted as granted before FirstActivity is built.
 * Every test begins with launchAndShowNotice, which sets the shared controller and first.
 */
package com.example.smartouwei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import gicisy.aromehomes.R;

/** First launch: policy notice, permissions, welcome, main. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	/**
	 * Kept so agreeAndViewOpensPolicy can pause and resume the same FirstActivity.
	 */
	private ActivityController<FirstActivity> controller;
	private FirstActivity first;

	private Dialog launchAndShowNotice() {
		// With no arguments, no permission counts as granted, so PermissionsActivity asks for all
		// of them.
		grant();
		controller = Robolectric.buildActivity(FirstActivity.class).setup();
		first = controller.get();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(first.getString(R.string.shouci_yuedu), ((TextView) notice.findViewById(R.id.tvContent)).getText().toString());
		return notice;
	}

	/** Agree, grant what PermissionsActivity asks for, then welcome, the guide and the main screen. */
	@Test
	public void agreeGrantWelcomeMain() {
		Dialog notice = launchAndShowNotice();
		notice.findViewById(R.id.btnOne).performClick();
		assertFalse(notice.isShowing());
		// Agreeing stores 1 under IS_FIRST_POLICY.
		assertEquals(1, FirstActivity.sharedPreferences.getInt("IS_FIRST_POLICY", 0));

		PermissionsActivity permissions = startPermissions();
		String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(FirstActivity.PERMISSIONS, asked);
		// A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
		// permission answers as granted.
		int[] granted = new int[asked.length];
		// Granted here too, so a recheck of the permissions finds them held.
		grant(FirstActivity.PERMISSIONS);
		permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode, asked, granted);
		assertTrue(permissions.isFinishing());
		// Result code 0 marks everything granted; the refused case gives 1.
		assertEquals(0, shadowOf(permissions).getResultCode());

		// Robolectric does not deliver the result by itself, so the code 0 is handed back to
		// FirstActivity here.
		shadowOf(first).receiveResult(new Intent(first, PermissionsActivity.class), 0, null);
		Intent welcome = shadowOf(first).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(first.isFinishing());

		// The first run shows the guide; its last page leads to the main screen.
		Intent helper = afterWelcome(welcome);
		assertEquals(ShowHelperActivity.class.getName(), helper.getComponent().getClassName());
		ShowHelperActivity guide = Robolectric.buildActivity(ShowHelperActivity.class, helper).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		// Not found on the first page; it only appears on the last.
		assertNull(pager.findViewById(R.id.vGotoLogin));
		pager.setCurrentItem(2, false);
		// Idling the main looper lets the pager lay out page 2 so vGotoLogin can be found.
		shadowOf(Looper.getMainLooper()).idle();
		pager.findViewById(R.id.vGotoLogin).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// Later runs go from the welcome screen straight to the main screen.
		assertEquals(MainActivity.class.getName(), afterWelcome(welcome).getComponent().getClassName());
	}

	private static Intent afterWelcome(Intent welcome) {
		WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		// The result is not asserted, so if the welcome screen starts nothing within 5000 this
		// returns null and the caller's check fails.
		AppHarness.runUntil(() -> shadowOf(welcomeActivity).peekNextStartedActivity() != null, 5000);
		return shadowOf(welcomeActivity).getNextStartedActivity();
	}

	/** Only the missing permissions are asked for; one refused ends the app at the first screen. */
	@Test
	public void refusedPermissionEndsTheApp() {
		launchAndShowNotice().findViewById(R.id.btnOne).performClick();
		String[] all = FirstActivity.PERMISSIONS;
		// Everything but the last two counts as granted, so only those two should be asked for.
		grant(Arrays.copyOf(all, all.length - 2));
		PermissionsActivity permissions = startPermissions();
		String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(Arrays.copyOfRange(all, all.length - 2, all.length), asked);
		int[] results = new int[asked.length];
		// The first answer stays 0, granted, and only the last is refused.
		results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
		permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode, asked, results);
		assertEquals(1, shadowOf(permissions).getResultCode());

		shadowOf(first).receiveResult(new Intent(first, PermissionsActivity.class), 1, null);
		assertTrue(first.isFinishing());
		// FirstActivity finishes without starting the welcome screen.
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	/** "Agree and view" opens the policy page; back at the first screen the notice is not shown again. */
	@Test
	public void agreeAndViewOpensPolicy() {
		Dialog notice = launchAndShowNotice();
		notice.findViewById(R.id.btnTwo).performClick();
		Intent policy = shadowOf(first).getNextStartedActivity();
		assertEquals(ServicePolicyInfoActivity.class.getName(), policy.getComponent().getClassName());
		ServicePolicyInfoActivity page = Robolectric.buildActivity(ServicePolicyInfoActivity.class, policy).setup().get();
		page.findViewById(R.id.img_left).performClick();
		assertTrue(page.isFinishing());

		// Pausing and resuming stands for coming back from the policy page.
		controller.pause().resume();
		// The latest dialog is still the same notice, so resuming showed no new one.
		assertEquals(notice, ShadowDialog.getLatestDialog());
		assertEquals(PermissionsActivity.class.getName(), shadowOf(first).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Robolectric grants every permission the manifest asks for; here the phone has granted only these. */
	private static void grant(String... permissions) {
		Context app = RuntimeEnvironment.getApplication();
		// Overwrites the permissions the package info lists as requested, which Robolectric
		// otherwise counts as granted.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = permissions;
	}

	private PermissionsActivity startPermissions() {
		Intent intent = shadowOf(first).getNextStartedActivityForResult().intent;
		assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());
		PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
		// Clears FirstActivity's record of started activities, so later getNextStartedActivity
		// calls see only what it starts after this point.
		shadowOf(first).clearNextStartedActivities();
		return permissions;
	}
}
