/*
 * Drives the device list, control screen, group control and type A batch screens under Robolectric
 * against Diffuser instances started through an AppHarness. Most tests start devices, store some
 * with storeDevice, open the list with startMain, then poll with runUntil until the device's
 * answer reaches the screen before asserting. Each assertion checks both sides: what the app
 * shows, and what the Diffuser getters report the app wrote to the device. The helpers opens and
 * openControl wrap the click-then-wait steps, and stop shares the harness teardown across every
 * test.
 */
package com.example.smartouwei;

import static com.example.smartouwei.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.callatix.smasterFitment.data.GroupInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.db.DAO.GroupInfoDao;
import com.example.smartouwei.service.ControlService;

import gicisy.aromehomes.R;
import standin.Diffuser;

/** Device list, control and group screens against stand-in diffusers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
	/**
	 * Device ids; startDiffusers takes each as id:type, and the LAN scan test reads type "B" back
	 * for B1.
	 */
	private static final String A1 = "ACCF23000001", B1 = "ACCF23000002";
	/**
	 * Upper bound passed to runUntil wherever the test waits for a device to answer.
	 */
	private static final int WAIT = 10000;
	/**
	 * JUnit builds a new instance for each test, so every test gets its own harness.
	 */
	private final AppHarness app = new AppHarness();

	/**
	 * Runs after every test, passed or failed, so one test's harness is stopped before the next
	 * starts.
	 */
	@After
	public void stop() {
		app.stop();
	}

	/** Clicks v and returns the dialog that shows once the device has answered. */
	private static Dialog opens(View v) {
		// Captured before the click because the wait compares by identity: only a different dialog
		// that is showing passes, so one left over from an earlier step cannot satisfy it.
		Dialog before = dialog();
		v.performClick();
		assertTrue(runUntil(() -> dialog() != before && dialog().isShowing(), WAIT));
		return dialog();
	}

	private static int drawable(View v) {
		// Compares the drawable's source resource id, recorded by Robolectric's shadow, against
		// R.drawable constants; v must be an ImageView or the cast fails.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Login connects every stored device: online with its oil level, or -999 until its password is given; a device that stops answering goes offline. */
	@Test
	public void listConnectsStoredDevices() throws Exception {
		Diffuser[] d = app.startDiffusers(A1 + ":A", B1 + ":B");
		// B1's device now wants a password the app does not hold, so B1 should end at -999 while
		// A1 comes online as 1.
		d[1].setPassword("01020304");
		storeDevice(A1);
		storeDevice(B1);
		DeviceListActivity list = app.startMain();
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 1 && listed(list, B1).getOnLine() == -999, WAIT));
		assertEquals(d[0].getName(), listed(list, A1).getName());
		// 80 is the oil level A1's device reports, copied into the list entry.
		assertEquals(80, listed(list, A1).getiNong());
		assertEquals(list.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());

		// A plain click on the -999 device asks for its password; once "1234" is entered, B1 goes
		// online and the list keeps that entry as its password.
		clickDevice(list, B1, false);
		enter("1234");
		assertTrue(runUntil(() -> listed(list, B1).getOnLine() == 1, WAIT));
		assertEquals("1234", listed(list, B1).getPwd());

		// Once A1's device stops answering, the list must move it to 2.
		d[0].stop();
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 2, WAIT));
	}

	/** A click on an online device reads its clock, opens the control screen, which shows the full state; power, ion and concentration show once the device answers, and every concentration change tells its result. */
	@Test
	public void controlScreenShowsAndSetsPowerIonConcentration() throws Exception {
		Diffuser d = app.startDiffusers(A1 + ":A")[0];
		storeDevice(A1);
		DeviceListActivity list = app.startMain();
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 1, WAIT));
		DeviceControlActivity control = openControl(list, A1);
		TextView nong = control.findViewById(R.id.tvNongValue);
		assertEquals(d.getName(), ((TextView) control.findViewById(R.id.tvName)).getText().toString());
		// The concentration label starts with the nong_b prefix; after the last change below, to
		// level 1, it switches to nong_a.
		assertTrue(nong.getText().toString().startsWith(control.getString(R.string.nong_b)));
		assertEquals(R.drawable.img_state_on, drawable(control.findViewById(R.id.imgOnOff)));
		// imgKuoSan stays gone until ion is switched on through llTwo below.
		assertEquals(View.GONE, control.findViewById(R.id.imgKuoSan).getVisibility());
		// the list set the device's clock to the phone's
		assertTrue(((TextView) control.findViewById(R.id.tvTime)).getText().toString().startsWith(now().format("%Y/%m/%d")));

		control.findViewById(R.id.imgOnOff).performClick();
		// The icon changes only after the device has answered, hence the wait rather than an
		// immediate check.
		assertTrue(runUntil(() -> drawable(control.findViewById(R.id.imgOnOff)) == R.drawable.img_state_off, WAIT));
		assertFalse(d.isPower());
		control.findViewById(R.id.llTwo).performClick();
		assertTrue(runUntil(() -> control.findViewById(R.id.imgKuoSan).getVisibility() == View.VISIBLE, WAIT));
		assertTrue(d.isIon());
		// each concentration change tells its result
		for (int level : new int[] { 3, 1 }) {
			// Without this reset, the first round's success toast would satisfy the second round's
			// wait at once.
			ShadowToast.reset();
			// llFour opens the concentration dialog; rlNong3 or rlNong1 picks the level, and
			// tvConfirm sends it.
			opens(control.findViewById(R.id.llFour)).findViewById(level == 3 ? R.id.rlNong3 : R.id.rlNong1).performClick();
			dialog().findViewById(R.id.tvConfirm).performClick();
			assertTrue(runUntil(() -> control.getString(R.string.kongzhi_chenggong).equals(ShadowToast.getTextOfLatestToast()), WAIT));
			assertEquals(level, d.getConcentration());
		}
		assertTrue(runUntil(() -> nong.getText().toString().startsWith(control.getString(R.string.nong_a)), WAIT));
	}

	/** Without any network the login reports -2 and no device is connected. */
	@Test
	public void noNetworkConnectsNothing() throws Exception {
		app.startDiffusers(A1 + ":A");
		storeDevice(A1);
		DeviceListActivity list = app.startMain(null);
		// The device never leaves state 2 during the whole 1500 wait, so runUntil returns false
		// and nothing was connected.
		assertFalse(runUntil(() -> listed(list, A1).getOnLine() != 2, 1500));
	}

	/** The LAN scan needs Wi-Fi; on Wi-Fi it adds every diffuser that answers to "other" and connects it. */
	@Test
	public void lanScanAddsFoundDevicesToOther() throws Exception {
		Diffuser[] d = app.startDiffusers(A1 + ":A", B1 + ":B");
		DeviceListActivity list = app.startMain();
		// A connected mobile network, not Wi-Fi, makes the scan refuse with the
		// qingxian_lianjie_wifi toast and add nothing.
		shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		list.findViewById(R.id.imgLanScan).performClick();
		assertEquals(list.getString(R.string.qingxian_lianjie_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(listed(list, A1));

		joinWifi("HomeNet");
		list.findViewById(R.id.imgLanScan).performClick();
		assertTrue(runUntil(() -> listed(list, A1) != null && listed(list, A1).getOnLine() == 1
				&& listed(list, B1) != null && listed(list, B1).getOnLine() == 1, WAIT));
		// Devices found by the scan go into the first group shown, the one named qita_fenzu.
		assertEquals(list.getString(R.string.qita_fenzu), ((TextView) groups(list).get(0).findViewById(R.id.tvGroupName)).getText().toString());
		assertEquals(d[1].getName(), listed(list, B1).getName());
		assertEquals("B", listed(list, B1).getDeviceType());
	}

	/** Rename from the list menu and from the control screen (the list follows); a wrong password is refused. */
	@Test
	public void renameFromListAndControlScreen() throws Exception {
		Diffuser d = app.startDiffusers(A1 + ":A")[0];
		storeDevice(A1);
		// a second group, which doesn't hold the device
		GroupInfoDao groups = new GroupInfoDao(RuntimeEnvironment.getApplication());
		groups.insertSingleData(new GroupInfoCache(1, "Kitchen", ControlService.userEmail));
		groups.closeDb();
		DeviceListActivity list = app.startMain();
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 1, WAIT));
		// The true flag leads to the menu dialog; child 1 of llMenu is the rename entry.
		clickDevice(list, A1, true);
		((ViewGroup) dialog().findViewById(R.id.llMenu)).getChildAt(1).performClick();
		enter("Bedroom");
		assertTrue(runUntil(() -> listed(list, A1).getName().equals("Bedroom"), WAIT));
		assertEquals("Bedroom", d.getName());

		DeviceControlActivity control = openControl(list, A1);
		TextView name = control.findViewById(R.id.tvName);
		// A long click on the name renames from the control screen, and the list entry must
		// follow.
		name.performLongClick();
		enter("Hall");
		assertTrue(runUntil(() -> name.getText().toString().equals("Hall") && listed(list, A1).getName().equals("Hall"), WAIT));
		assertEquals("Hall", d.getName());

		// With a password now required, the rename is refused: kongzhi_shibai shows and both the
		// device and the label keep "Hall".
		d.setPassword("01020304");
		name.performLongClick();
		enter("Porch");
		assertTrue(runUntil(() -> control.getString(R.string.kongzhi_shibai).equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertEquals("Hall", d.getName());
		assertEquals("Hall", name.getText().toString());
	}

	/** Clicks an online device and returns the control screen once it shows the device's state. */
	private static DeviceControlActivity openControl(DeviceListActivity list, String mac) {
		// The control activity is built only after the list has recorded it as started; the second
		// wait treats a tvNongValue other than "--" as the device's state having arrived.
		clickDevice(list, mac, false);
		assertTrue(runUntil(() -> shadowOf(list.getApplication()).peekNextStartedActivity() != null, WAIT));
		DeviceControlActivity control = startNext(DeviceControlActivity.class);
		assertTrue(runUntil(() -> !((TextView) control.findViewById(R.id.tvNongValue)).getText().toString().equals("--"), WAIT));
		return control;
	}

	/** The app's clock (Robolectric's, far from the diffuser's own start time). */
	private static Time now() {
		Time t = new Time();
		t.setToNow();
		return t;
	}

	/** The app's weekday, 1 = Monday .. 7 = Sunday as the diffuser counts. */
	private static int today() {
		// Time.weekDay runs 0 = Sunday to 6 = Saturday, so only Sunday needs remapping, to 7;
		// Wednesday stays 3.
		return now().weekDay == 0 ? 7 : now().weekDay;
	}

	/**
	 * Indexed by that 1..7 weekday; entry 0 only fills the slot so that DAYS[today] lines up.
	 */
	private static final int[] DAYS = { 0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7 };

	/** Work-time slots and frequencies are read and set per weekday: two a day on type A, five on type B. */
	@Test
	public void workTimesAndFrequenciesPerWeekday() throws Exception {
		Diffuser[] d = app.startDiffusers(A1 + ":A", B1 + ":B");
		storeDevice(A1);
		storeDevice(B1);
		DeviceListActivity list = app.startMain();
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 1 && listed(list, B1).getOnLine() == 1, WAIT));
		// The next two weekdays, wrapping after 7: today 7 gives other 1 and third 2; today 3
		// gives 4 and 5.
		int today = today(), other = today % 7 + 1, third = other % 7 + 1;

		DeviceControlActivity control = openControl(list, A1);
		Dialog times = opens(control.findViewById(R.id.llOne));
		TextView oneStart = times.findViewById(R.id.tvTimeOneStart);
		assertEquals("08:00 am", oneStart.getText().toString());
		// Type A has two slots, so the third row stays hidden.
		assertEquals(View.GONE, times.findViewById(R.id.llLastWorkTime3).getVisibility());
		oneStart.setText("11:11 am");
		// Switching to another day reloads that day's values, dropping the unsaved 11:11; the new
		// start is typed afterwards.
		times.findViewById(DAYS[other]).performClick();
		assertTrue(runUntil(() -> oneStart.getText().toString().equals("08:00 am"), WAIT));
		oneStart.setText("09:30 am");
		times.findViewById(R.id.imgTwoSwitch).performClick();
		times.findViewById(R.id.tvConfirm).performClick();
		assertTrue(runUntil(() -> d[0].getSlots(other)[0][1] == 30, WAIT));
		// A slot row reads start hour, start minute, stop hour, stop minute, switch: "09:30 am"
		// gives 9, 30, and the stop stays 12:00.
		assertArrayEquals(new int[] { 9, 30, 12, 0, 1 }, d[0].getSlots(today)[0]);
		// The imgTwoSwitch click turned slot two's switch to 0.
		assertArrayEquals(new int[] { 14, 0, 18, 0, 0 }, d[0].getSlots(today)[1]);
		// Third was never selected, so it keeps the default 8:00 start.
		assertArrayEquals(new int[] { 8, 0, 12, 0, 1 }, d[0].getSlots(third)[0]);
		assertEquals(control.getString(R.string.kongzhi_chenggong), ShadowToast.getTextOfLatestToast());
		// Reopening reads the slots back from the device, not from the dialog's last state.
		Dialog reread = opens(control.findViewById(R.id.llOne));
		assertEquals("09:30 am", ((TextView) reread.findViewById(R.id.tvTimeOneStart)).getText().toString());
		reread.dismiss();

		Dialog pairs = opens(control.findViewById(R.id.llThree));
		((TextView) pairs.findViewById(R.id.edPinOneStart)).setText("45");
		pairs.findViewById(R.id.tvConfirm).performClick();
		assertTrue(runUntil(() -> d[0].getFrequencies(today)[0][0] == 45, WAIT));
		// Only the first value of the pair changed; its second stays 60.
		assertEquals(60, d[0].getFrequencies(today)[0][1]);
		// Closed so B1's control screen is the one built next.
		control.finish();

		control = openControl(list, B1);
		Dialog five = opens(control.findViewById(R.id.llOne));
		assertEquals(View.VISIBLE, five.findViewById(R.id.llLastWorkTime3).getVisibility());
		((TextView) five.findViewById(R.id.tvTimeFiveStart)).setText("07:00 pm");
		((TextView) five.findViewById(R.id.tvTimeFiveStop)).setText("09:00 pm");
		five.findViewById(R.id.imgFiveSwitch).performClick();
		five.findViewById(R.id.tvConfirm).performClick();
		assertTrue(runUntil(() -> d[1].getSlots(today)[4][4] == 1, WAIT));
		assertArrayEquals(new int[] { 19, 0, 21, 0, 1 }, d[1].getSlots(today)[4]);
		pairs = opens(control.findViewById(R.id.llThree));
		((TextView) pairs.findViewById(R.id.edPinFiveStart)).setText("90");
		pairs.findViewById(R.id.tvConfirm).performClick();
		assertTrue(runUntil(() -> d[1].getFrequencies(today)[4][0] == 90, WAIT));
	}

	/** Group control sends power, ion and concentration to every online device of the group; type A devices get the batch settings. */
	@Test
	public void groupControlAndTypeABatch() throws Exception {
		String a2 = "ACCF23000003";
		Diffuser[] d = app.startDiffusers(A1 + ":A", a2 + ":A", B1 + ":B");
		DeviceListActivity list = app.startMain();
		// Nothing is stored here, so all three devices come only from the scan, into the first
		// group.
		list.findViewById(R.id.imgLanScan).performClick();
		assertTrue(runUntil(() -> listed(list, B1) != null && groups(list).get(0).getDeviceListByOnLine().size() == 3, WAIT));
		groups(list).get(0).findViewById(R.id.rlTitle).performClick();
		AllDeviceControlActivity group = startNext(AllDeviceControlActivity.class);
		// After two clicks on imgSheBei, every device in the group ends powered off.
		group.findViewById(R.id.imgSheBei).performClick();
		group.findViewById(R.id.imgSheBei).performClick();
		group.findViewById(R.id.imgFengShan).performClick();
		group.findViewById(R.id.rlNong1).performClick();
		assertTrue(runUntil(() -> !d[0].isPower() && !d[1].isPower() && !d[2].isPower()
				&& d[0].isIon() && d[1].isIon() && d[2].isIon() && d[2].getConcentration() == 1 && d[0].getConcentration() == 1, WAIT));
		assertEquals(group.getString(R.string.kongzhi_chenggong), ShadowToast.getTextOfLatestToast());

		group.findViewById(R.id.imgType1).performClick();
		AllDeviceSetValueTypeAActivity batch = startNext(AllDeviceSetValueTypeAActivity.class);
		((TextView) batch.findViewById(R.id.edPinOneStart)).setText("25");
		batch.findViewById(R.id.tvConfirm).performClick();
		int today = today();
		// Only the two type A devices receive the batch frequency.
		assertTrue(runUntil(() -> d[0].getFrequencies(today)[0][0] == 25 && d[1].getFrequencies(today)[0][0] == 25, WAIT));
		// The batch also writes its own slots, 8:00-10:00 on and 18:00-20:00 off.
		assertArrayEquals(new int[] { 8, 0, 10, 0, 1 }, d[1].getSlots(today)[0]);
		assertArrayEquals(new int[] { 18, 0, 20, 0, 0 }, d[1].getSlots(today)[1]);
		// The type B device keeps its frequency of 30.
		assertEquals(30, d[2].getFrequencies(today)[0][0]);
	}

	/** Deleting a device removes it from the list and the store. */
	@Test
	public void deleteDevice() throws Exception {
		app.startDiffusers(A1 + ":A");
		storeDevice(A1);
		DeviceListActivity list = app.startMain();
		clickDevice(list, A1, true);
		((ViewGroup) dialog().findViewById(R.id.llMenu)).getChildAt(3).performClick();
		// Removal is checked with no wait, so it takes effect within the confirm click.
		dialog().findViewById(R.id.btnConfirm).performClick();
		assertNull(listed(list, A1));
		DeviceInfoDao dao = new DeviceInfoDao(list);
		assertFalse(dao.isDeviceExist(A1, ControlService.userEmail));
		dao.closeDb();
		// With the list empty, the llNoDevice view is shown.
		assertEquals(View.VISIBLE, list.findViewById(R.id.llNoDevice).getVisibility());
	}
}
