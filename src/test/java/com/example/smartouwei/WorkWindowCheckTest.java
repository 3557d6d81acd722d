/*
 * Tests the work-time checks end to end: control opens a device's control screen from the list,
 * open shows one page of its SetWorkWindowDialog, pick sets a time through the picker dialog a
 * time label opens, and refused checks that a press is turned down with a given toast. Accepted
 * values are then read back from the Diffuser objects startDiffusers returns, through getSlots and
 * getFrequencies per weekday; anyDay is used because the tests do not fix which weekday receives
 * them. The group test repeats the checks on AllDeviceSetValueTypeAActivity and reads every device
 * of the group.
 */
package com.example.smartouwei;

import static com.example.smartouwei.AppHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.smartouwei.view.SetWorkWindowDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import gicisy.aromehomes.R;
import standin.Diffuser;

/** The time window and frequency checks of the work-time dialog (one device) and of the group settings (all type-A devices). */
@RunWith(RobolectricTestRunner.class)
public class WorkWindowCheckTest {
	/**
	 * Two type-A devices for the group test and one type-B device for the five-slot test.
	 */
	private static final String A1 = "ACCF23000001", A2 = "ACCF23000002", B1 = "ACCF23000003";
	private final AppHarness app = new AppHarness();

	@After
	public void stop() {
		app.stop();
	}

	/** Picks hour (0-11), minute and pm in the time picker the label opens; the label must have shown openHour first. */
	private static void pick(View label, int openHour, int hour, int minute, boolean pm) {
		label.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		List<View> wheels = new ArrayList<>(), buttons = new ArrayList<>();
		// Wheels come back in tree order, which the next lines take as hour, minute and am/pm.
		collect(picker.getWindow().getDecorView(), wheels, buttons);
		// Checks the picker opened on the label's current hour, so a stale label is caught.
		assertEquals(openHour, ((NumberPicker) wheels.get(0)).getValue());
		((NumberPicker) wheels.get(0)).setValue(hour);
		((NumberPicker) wheels.get(1)).setValue(minute);
		((NumberPicker) wheels.get(2)).setValue(pm ? 1 : 0);
		// The second button of the picker dialog is taken as its confirm button; the dialog must
		// then close.
		buttons.get(1).performClick();
		assertFalse(picker.isShowing());
	}

	private static void collect(View v, List<View> wheels, List<View> buttons) {
		// NumberPicker and Button are tested before ViewGroup, so their own inner views are never
		// searched.
		if (v instanceof NumberPicker) {
			wheels.add(v);
		} else if (v instanceof Button) {
			buttons.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), wheels, buttons);
			}
		}
	}

	private static String text(Object screen, int id) {
		// Dialog and Activity share no type that declares findViewById, hence the two casts.
		View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void refused(View confirm, int tip) {
		// Clearing toasts first keeps a toast from an earlier step from passing the check.
		ShadowToast.reset();
		confirm.performClick();
		assertEquals(confirm.getContext().getString(tip), ShadowToast.getTextOfLatestToast());
	}

	/** True when some weekday of the device holds what the test looks for. */
	private static boolean anyDay(IntPredicate day) {
		// Weekdays are numbered 1 to 7, as getSlots and getFrequencies take them.
		for (int i = 1; i <= 7; i++) {
			if (day.test(i)) {
				return true;
			}
		}
		return false;
	}

	private static DeviceControlActivity control(DeviceListActivity list, String mac) {
		// The control screen needs the device online before it is opened.
		assertTrue(runUntil(() -> listed(list, mac).getOnLine() == 1, 5000));
		clickDevice(list, mac, false);
		// The list starts the control screen later, so the test waits for the intent before
		// building it.
		assertTrue(runUntil(() -> shadowOf(list.getApplication()).peekNextStartedActivity() != null, 3000));
		DeviceControlActivity control = startNext(DeviceControlActivity.class);
		// The first state read is in once the stand-in's concentration (B) shows.
		assertTrue(runUntil(() -> text(control, R.id.tvNongValue).startsWith(control.getString(R.string.nong_b)), 3000));
		return control;
	}

	private static Dialog open(DeviceControlActivity control, int item) {
		control.findViewById(item).performClick();
		// The page counts as open only once the dialog is a SetWorkWindowDialog and showing.
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof SetWorkWindowDialog && ShadowDialog.getLatestDialog().isShowing(), 3000));
		return ShadowDialog.getLatestDialog();
	}

	/** Two slots and pairs: a slot starting after its end and a value over 300 are refused; accepted ones reach the device. */
	@Test
	public void twoSlotsAndPairs() throws Exception {
		Diffuser d = app.startDiffusers(A1 + ":A")[0];
		storeDevice(A1);
		DeviceControlActivity control = control(app.startMain(), A1);
		Dialog slots = open(control, R.id.llOne);
		View start = slots.findViewById(R.id.tvTimeOneStart);
		// The label first shows 8, so slot one's start is moved to 11:30 pm.
		pick(start, 8, 11, 30, true);
		assertTrue(text(slots, R.id.tvTimeOneStart).equalsIgnoreCase("11:30 pm"));
		// 11:30 pm is after slot one's end, so confirm is refused and the dialog stays up.
		refused(slots.findViewById(R.id.tvConfirm), R.string.start_time_end_time);
		assertTrue(slots.isShowing());
		pick(start, 11, 9, 15, false);
		slots.findViewById(R.id.tvConfirm).performClick();
		assertFalse(slots.isShowing());
		// 9:15 am is accepted; the slot array holds the start as 24-hour hour then minute.
		assertTrue(runUntil(() -> anyDay(day -> d.getSlots(day)[0][0] == 9 && d.getSlots(day)[0][1] == 15), 3000));

		Dialog pairs = open(control, R.id.llThree);
		EditText work = pairs.findViewById(R.id.edPinOneStart);
		work.setText("301");
		refused(pairs.findViewById(R.id.tvConfirm), R.string.work_time_error_5_300);
		work.setText("4");
		refused(pairs.findViewById(R.id.tvConfirm), R.string.work_time_error_5_300);
		work.setText("");
		// 301, 4 and an empty field all give the same 5-to-300 message.
		refused(pairs.findViewById(R.id.tvConfirm), R.string.work_time_error_5_300);
		work.setText("300");
		pairs.findViewById(R.id.tvConfirm).performClick();
		assertFalse(pairs.isShowing());
		// 300 is accepted, so the upper bound is inclusive; pair one's work value is
		// frequencies[0][0].
		assertTrue(runUntil(() -> anyDay(day -> d.getFrequencies(day)[0][0] == 300), 3000));
	}

	/** Five slots and pairs: the fifth slot is checked too, and values up to 999 pass. */
	@Test
	public void fiveSlotsAndPairs() throws Exception {
		Diffuser d = app.startDiffusers(B1 + ":B")[0];
		storeDevice(B1);
		DeviceControlActivity control = control(app.startMain(), B1);
		Dialog slots = open(control, R.id.llOne);
		pick(slots.findViewById(R.id.tvTimeFiveStart), 0, 3, 0, false);
		// The fifth slot is checked too: a 3:00 am start against an end still at 0 is refused.
		refused(slots.findViewById(R.id.tvConfirm), R.string.start_time_end_time);
		pick(slots.findViewById(R.id.tvTimeFiveStop), 0, 4, 45, true);
		slots.findViewById(R.id.tvConfirm).performClick();
		assertFalse(slots.isShowing());
		// 4:45 pm is stored as 16:45, so slots[4][2] is 4 + 12 = 16 and slots[4][3] is 45.
		assertTrue(runUntil(() -> anyDay(day -> d.getSlots(day)[4][0] == 3 && d.getSlots(day)[4][2] == 16 && d.getSlots(day)[4][3] == 45), 3000));

		Dialog pairs = open(control, R.id.llThree);
		EditText pause = pairs.findViewById(R.id.edPinFiveStop);
		pause.setText("4");
		refused(pairs.findViewById(R.id.tvConfirm), R.string.work_time_error_5_300);
		pause.setText("");
		refused(pairs.findViewById(R.id.tvConfirm), R.string.work_time_error_5_300);
		pause.setText("999");
		pairs.findViewById(R.id.tvConfirm).performClick();
		assertFalse(pairs.isShowing());
		// On this device the pause value accepts 999, above the 300 bound the type-A device keeps.
		assertTrue(runUntil(() -> anyDay(day -> d.getFrequencies(day)[4][1] == 999), 3000));
	}

	/** Group settings: the same checks, and an accepted entry reaches every type-A device of the group. */
	@Test
	public void groupSettingsReachEveryDevice() throws Exception {
		Diffuser[] d = app.startDiffusers(A1 + ":A", A2 + ":A");
		storeDevice(A1);
		storeDevice(A2);
		DeviceListActivity list = app.startMain();
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 1 && listed(list, A2).getOnLine() == 1, 5000));
		// The title bar of section 0 opens control of the whole group.
		groups(list).get(0).findViewById(R.id.rlTitle).performClick();
		AllDeviceControlActivity all = startNext(AllDeviceControlActivity.class);
		all.findViewById(R.id.imgType1).performClick();
		AllDeviceSetValueTypeAActivity set = startNext(AllDeviceSetValueTypeAActivity.class);

		// Slot two's label first shows 6; 9:00 pm is refused against its end time.
		pick(set.findViewById(R.id.tvTimeTwoStart), 6, 9, 0, true);
		assertEquals("09:00 pm", text(set, R.id.tvTimeTwoStart));
		View confirm = set.findViewById(R.id.tvConfirm);
		refused(confirm, R.string.start_time_end_time);
		// The second pick opens on 9 and moves the start to 7:30 pm, which passes.
		pick(set.findViewById(R.id.tvTimeTwoStart), 9, 7, 30, true);
		EditText work = set.findViewById(R.id.edPinOneStart);
		work.setText("4");
		refused(confirm, R.string.work_time_error_5_300);
		work.setText("301");
		refused(confirm, R.string.work_time_error_5_300);
		work.setText("");
		refused(confirm, R.string.work_time_error_5_300);
		work.setText("300");
		confirm.performClick();
		for (Diffuser one : d) {
			assertTrue(runUntil(() -> anyDay(day -> one.getFrequencies(day)[0][0] == 300
					&& one.getSlots(day)[1][0] == 19 && one.getSlots(day)[1][1] == 30), 3000));
			// Slot one is compared whole on each device, so the untouched first slot is checked as
			// well.
			assertArrayEquals(new int[] { 8, 0, 10, 0, 1 }, anySlotOne(one));
		}
	}

	/** Slot one of the weekday that got the group settings. */
	private static int[] anySlotOne(Diffuser d) {
		for (int day = 1; day <= 7; day++) {
			// The weekday with 300 in pair one's work value is the one the group write reached.
			if (d.getFrequencies(day)[0][0] == 300) {
				return d.getSlots(day)[0];
			}
		}
		// No such day gives null, which makes assertArrayEquals fail.
		return null;
	}
}
