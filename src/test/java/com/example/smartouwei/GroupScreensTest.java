/*
 * Drives group management through the real device list: manageGroups reaches GroupManageActivity
 * from the add menu, addGroup and the long-click menu change groups there, and each change is
 * checked both in the manage list's rows and in the group sections of the DeviceListActivity
 * behind it. The second test moves a stored device into a group, deletes that group and reads the
 * device database through stored to see which group id the row carries, ending with a restart to
 * show the stored row is what the list rebuilds from.
 */
package com.example.smartouwei;

import static com.example.smartouwei.AppHarness.*;
import static com.example.smartouwei.MainScreenTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.example.smartouwei.service.ControlService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gicisy.aromehomes.R;

/** Group management and moving a device to a group, as the device list shows them. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
	/**
	 * MAC of the one device the move test starts and stores.
	 */
	private static final String A1 = "ACCF23000001";
	private final AppHarness app = new AppHarness();

	@After
	public void stop() {
		// Runs after every test, pass or fail, so what the test started through the harness is
		// shut down before the next one.
		app.stop();
	}

	/**
	 * Clicks the child at position item of llMenu in the dialog shown last; what each index does
	 * depends on which menu is open, so callers rely on that menu's order.
	 */
	private static void menu(int item) {
		((LinearLayout) dialog().findViewById(R.id.llMenu)).getChildAt(item).performClick();
	}

	private static GroupManageActivity manageGroups(DeviceListActivity list) {
		// The add button opens a dialog menu whose third entry starts group management; startNext
		// then builds the activity that was launched.
		list.findViewById(R.id.imgAdd).performClick();
		menu(2);
		return startNext(GroupManageActivity.class);
	}

	private static void addGroup(GroupManageActivity manage, String name) {
		// The name dialog is submitted as is; refusing a duplicate name is left to the screen,
		// which shows a toast.
		manage.findViewById(R.id.llAddGroup).performClick();
		enter(name);
	}

	private static void longClick(ListView rows, int i) {
		// Calls the long-click listener directly with a freshly drawn row, in place of a real long
		// press; position and id are both i.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(i, null, rows), i, i);
	}

	private static String title(DeviceListActivity list, int group) {
		return ((TextView) groups(list).get(group).findViewById(R.id.tvGroupName)).getText().toString();
	}

	/** Groups are added and renamed, each name once; the device list shows them above "Other". */
	@Test
	public void addAndRenameGroups() throws Exception {
		app.startDiffusers();
		DeviceListActivity list = app.startMain();
		GroupManageActivity manage = manageGroups(list);
		ListView rows = manage.findViewById(R.id.lvGroup);
		// No diffusers and no groups yet, so the manage list starts empty.
		assertEquals(0, rows.getCount());

		addGroup(manage, "Bedroom");
		assertEquals("Bedroom", row(rows, 0, R.id.tvGroupName));
		// One group gives two sections on the device list: the new group first and Other after it.
		assertTrue(runUntil(() -> groups(list).size() == 2, 1000));
		assertEquals("Bedroom", title(list, 0));
		assertEquals("Other", title(list, 1));

		addGroup(manage, "Bedroom");
		// A second "Bedroom" is refused with a toast and the manage list keeps a single row.
		assertEquals(list.getString(R.string.gai_fenzu_yicunzai), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows.getCount());

		addGroup(manage, "Kitchen");
		// New groups go to the top of the manage list, so "Kitchen" is now row 0.
		assertEquals(2, rows.getCount());
		longClick(rows, 0);
		menu(0);
		// The rename dialog opens filled with the group's current name.
		assertEquals("Kitchen", ((EditText) dialog().findViewById(R.id.etValue)).getText().toString());
		enter("Bedroom");
		// Renaming to a name another group holds leaves the row unchanged.
		assertEquals("Kitchen", row(rows, 0, R.id.tvGroupName));

		longClick(rows, 0);
		menu(0);
		enter("Lounge");
		assertEquals("Lounge", row(rows, 0, R.id.tvGroupName));
		assertEquals("Bedroom", row(rows, 1, R.id.tvGroupName));
		// The device list picks up the rename in its first section; the three sections are then
		// Lounge, Bedroom and Other.
		assertTrue(runUntil(() -> title(list, 0).equals("Lounge"), 1000));
		assertEquals(3, groups(list).size());
	}

	/** A device moved to a group shows there; deleting the group puts it back in "Other", where it stays when written again and after a restart. */
	@Test
	public void moveDeviceThenDeleteItsGroup() throws Exception {
		app.startDiffusers(A1 + ":A");
		storeDevice(A1);
		DeviceListActivity list = app.startMain();
		GroupManageActivity manage = manageGroups(list);
		addGroup(manage, "Bedroom");
		// Finishing group management brings the device list back to the front.
		manage.findViewById(R.id.btnFinish).performClick();
		assertTrue(runUntil(() -> groups(list).size() == 2, 1000));

		clickDevice(list, A1, true);
		// The first entry of the device's menu opens the move-to-group screen.
		menu(0);
		MoveGroupActivity move = startNext(MoveGroupActivity.class);
		ListView rows = move.findViewById(R.id.lvGroup);
		// Only the one user group is offered as a target.
		assertEquals(1, rows.getCount());
		assertEquals("Bedroom", row(rows, 0, R.id.tvGroupName));
		assertFalse(((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cbChecked)).isChecked());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// A click ticks the row's box; drawing the row again shows the adapter keeps that state.
		assertTrue(((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cbChecked)).isChecked());
		move.findViewById(R.id.btnFinish).performClick();
		assertTrue(move.isFinishing());
		assertTrue(runUntil(() -> groups(list).get(0).getDeviceByMac(A1) != null, 1000));
		assertNull(groups(list).get(1).getDeviceByMac(A1));
		// The stored row now holds group id 1, the id the first group received.
		assertEquals(1, stored(1));

		manage = manageGroups(list);
		rows = manage.findViewById(R.id.lvGroup);
		longClick(rows, 0);
		// Index 1 of the group's long-click menu is delete, which asks for confirmation first.
		menu(1);
		assertEquals(list.getString(R.string.queding_shanchu_gai_fenzu), ((TextView) dialog().findViewById(R.id.tvContent)).getText().toString());
		dialog().findViewById(R.id.btnConfirm).performClick();
		assertEquals(0, rows.getCount());
		assertTrue(runUntil(() -> groups(list).size() == 1, 1000));
		assertEquals("Other", title(list, 0));
		assertNotNull(groups(list).get(0).getDeviceByMac(A1));
		assertEquals(0, stored(1));
		// Deleting the group empties group 1 in storage and the row is now stored under -999,
		// while the list shows the device in Other.
		assertEquals(1, stored(-999));

		// the rename answer writes the whole row again
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 1, 10000));
		clickDevice(list, A1, true);
		menu(1);
		enter("Hall");
		assertTrue(runUntil(() -> listed(list, A1).getName().equals("Hall"), 10000));
		// Tearing down the main screen and the service before starting again makes the new list
		// build from storage alone.
		app.main.pause().stop().destroy();
		app.service.destroy();
		DeviceListActivity again = app.startMain();
		assertEquals(1, groups(again).size());
		// After the restart the device is still in Other under its new name.
		assertEquals("Hall", groups(again).get(0).getDeviceByMac(A1).getName());
	}

	/** How many stored devices the group holds. */
	private static int stored(int groupId) {
		// Opens a new DAO on the application each call and closes it before returning, counting
		// only rows of the current user with that group id.
		DeviceInfoDao dao = new DeviceInfoDao(org.robolectric.RuntimeEnvironment.getApplication());
		int n = dao.queryDeviceByUIDAndGroupID(ControlService.userEmail, groupId).size();
		dao.closeDb();
		return n;
	}
}
