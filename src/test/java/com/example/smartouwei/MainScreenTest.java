/*
 * Checks the main screen that embeds the Devices, Add and Me tabs as activities, its back-key exit
 * dialog, and the search screen reached from the device list. row, also used by the group tests,
 * reads a row by having the adapter draw it afresh, so it reflects the adapter's current data
 * whether or not the ListView has laid out. shown treats a tab as visible when its window is the
 * only child of the main container.
 */
package com.example.smartouwei;

import static com.example.smartouwei.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gicisy.aromehomes.R;

/** The main screen: its three tabs, the exit confirmation and the device search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The search test tells these two apart by the last four digits that appear in their names.
	 */
	private static final String A1 = "ACCF23000001", B1 = "ACCF23000002";
	private final AppHarness app = new AppHarness();

	@After
	public void stop() {
		app.stop();
	}

	/** The text of view id in row i of a list, as its adapter draws it. */
	static String row(ListView list, int i, int id) {
		// Passing null as the recycled view makes the adapter inflate a new row each time.
		TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
		// A hidden view counts as empty text, so a GONE field reads as "".
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** Devices tab: a row per device with name, state and oil; Add tab: the Wi-Fi setup page; Me tab: the version and the policy page. */
	@Test
	public void tabsShowDevicesAddAndMe() throws Exception {
		app.startDiffusers(A1 + ":A");
		storeDevice(A1);
		DeviceListActivity list = app.startMain();
		MainActivity main = app.main.get();
		// With no user groups, section 0 is Other and holds the only device.
		ListView rows = groups(list).get(0).findViewById(R.id.lvDevice);
		// The state text turns online only after the device connects, so it is awaited rather than
		// read once.
		assertTrue(runUntil(() -> row(rows, 0, R.id.tvState).equals(list.getString(R.string.device_state_online)), 5000));
		assertEquals("Aroma 0001", row(rows, 0, R.id.tvName));
		// The oil text is awaited on its own, since it need not be filled in when the state first
		// shows online.
		assertTrue(runUntil(() -> row(rows, 0, R.id.tvOil).equals("Oil 80%"), 5000));
		// The no-device placeholder is hidden once a device is listed.
		assertEquals(View.GONE, list.findViewById(R.id.llNoDevice).getVisibility());

		main.findViewById(R.id.llTwo).performClick();
		// llTwo is the Add tab, whose embedded screen is the Wi-Fi setup page.
		assertEquals("Change Wi-Fi", ((TextView) shown(main, "SmartLinkActivity").findViewById(R.id.tvChangeWifi)).getText().toString());

		main.findViewById(R.id.llThree).performClick();
		Activity me = shown(main, "MySelfActivity");
		assertEquals("Version (1.0)", ((TextView) me.findViewById(R.id.tvVersion)).getText().toString());
		me.findViewById(R.id.rlOne).performClick();
		// startNext builds the policy page the rlOne row launched.
		startNext(ServicePolicyInfoActivity.class);

		main.findViewById(R.id.llOne).performClick();
		// Going back to the Devices tab shows the same DeviceListActivity instance, not a new one.
		assertEquals(list, shown(main, "DeviceListActivity"));
	}

	/** The tab activity whose window the main screen shows now. */
	private static Activity shown(MainActivity main, String id) {
		// Looks the embedded activity up by its id in the main screen's activity manager.
		Activity tab = main.mactivityManager.getActivity(id);
		LinearLayout container = main.findViewById(R.id.container);
		// Exactly one tab window may sit in the container at a time.
		assertEquals(1, container.getChildCount());
		assertEquals(tab.getWindow().getDecorView(), container.getChildAt(0));
		return tab;
	}

	/** Back asks first: cancel stays, OK closes the app. */
	@Test
	public void exitIsConfirmed() {
		DeviceListActivity list = app.startMain();
		MainActivity main = app.main.get();
		back(main);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_content), ((TextView) ask.findViewById(R.id.tvContent)).getText().toString());
		ask.findViewById(R.id.btnCancel).performClick();
		assertFalse(ask.isShowing());
		// Cancel dismisses the dialog and neither the main screen nor the embedded list finishes.
		assertFalse(main.isFinishing() || list.isFinishing());

		back(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertTrue(main.isFinishing());
	}

	private static void back(MainActivity main) {
		// Sends both halves of a key press, as a real key does, so a handler acting on either the
		// down or the up event sees it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The search lists the devices whose name holds the text typed; an online one opens its control screen. */
	@Test
	public void searchFindsDevicesByName() throws Exception {
		app.startDiffusers(A1 + ":A", B1 + ":B");
		storeDevice(A1);
		storeDevice(B1);
		DeviceListActivity list = app.startMain();
		// Both devices must be online before searching, since the test later opens one from the
		// results.
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 1 && listed(list, B1).getOnLine() == 1, 5000));
		list.findViewById(R.id.searchView).performClick();
		SearchDeviceActivity search = startNext(SearchDeviceActivity.class);
		ListView rows = search.findViewById(R.id.lvDevice);
		// With nothing typed, every listed device appears.
		assertEquals(2, rows.getCount());

		EditText name = search.findViewById(R.id.etName);
		// The list filters as the text changes: "0002" matches only B1's name, "Kitchen" none,
		// "Aroma" both.
		name.setText("0002");
		assertEquals(1, rows.getCount());
		assertEquals("Aroma 0002", row(rows, 0, R.id.tvName));
		name.setText("Kitchen");
		assertEquals(0, rows.getCount());
		name.setText("Aroma");
		assertEquals(2, rows.getCount());

		name.setText("0002");
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// Picking a result closes the search and starts the control screen with the device's cache
		// in the DEVICE extra.
		assertTrue(search.isFinishing());
		assertEquals(B1, ((com.callatix.smasterFitment.data.DeviceInfoCache) shadowOf(search).getNextStartedActivity().getSerializableExtra("DEVICE")).getMac());
	}
}
