/*
 * Exercises GroupInfoDao and DeviceInfoDao against their shared database file, in the order the
 * screens call them. Tests write through one DAO, often close it and read back through a new one,
 * so data has to persist across instances. Rows are scoped by user account, and devices are
 * identified by MAC together with account. The helpers build XDevice objects through the SDK's
 * JSON conversion and flatten device lists into a space-separated MAC string for comparison.
 */
package com.callatix.smasterFitment.db.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.data.GroupInfoCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gicisy.aromehomes.R;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

/** GroupInfoDao and DeviceInfoDao on their shared file, used as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static XDevice xDevice(String mac, int id) throws Exception {
		// The SDK parses a wrapper holding "device" and "protocol". The MAC, id and product id are
		// what the read-back test compares.
		JSONObject device = new JSONObject().put("deviceID", id).put("macAddress", mac).put("productID", "p1");
		return XlinkAgent.JsonToDevice(new JSONObject().put("device", device).put("protocol", 1));
	}

	private static String macs(List<DeviceInfoCache> devices) {
		String macs = "";
		for (DeviceInfoCache d : devices) {
			macs += d.getMac() + " ";
		}
		// trim drops the trailing space, so an empty list gives "" and a single device gives just
		// its MAC.
		return macs.trim();
	}

	/** MainActivity adds group -999 once for each account that binds the service. */
	@Test
	public void otherGroupExistsOncePerAccount() {
		// "a@x" comes twice, so the existence check must block the second insert, leaving two
		// groups in total.
		for (String user : new String[] { "a@x", "b@x", "a@x" }) {
			// Each pass uses a fresh DAO that is closed at its end, so the check must see rows
			// written by the earlier, closed instance.
			GroupInfoDao dao = new GroupInfoDao(context);
			if (!dao.isGroupExist(user, -999)) {
				dao.insertSingleData(new GroupInfoCache(-999, "x", user));
			}
			dao.closeDb();
		}
		GroupInfoDao dao = new GroupInfoDao(context);
		List<GroupInfoCache> groups = dao.queryAllGroup("b@x");
		assertEquals(1, groups.size());
		// The stored name "x" does not come back: group -999 is read as the qita_fenzu string.
		assertEquals(context.getString(R.string.qita_fenzu), groups.get(0).getName());
		assertEquals(2, dao.queryAllGroup().size());
		dao.closeDb();
	}

	/** Screens hold their own DAOs at once: closing one leaves the others working. */
	@Test
	public void closingOneDaoLeavesTheOthersOpen() {
		GroupInfoDao groups = new GroupInfoDao(context);
		DeviceInfoDao devices = new DeviceInfoDao(context);
		// Closing these extra DAOs of both kinds must not close the connection the first two are
		// still using.
		new GroupInfoDao(context).closeDb();
		new DeviceInfoDao(context).closeDb();
		// A successful insert returns 0 here, not a row id.
		assertEquals(0, groups.insertSingleData(new GroupInfoCache(3, "Hall", "a")));
		assertEquals("Hall", groups.featchGroupByID("a", 3).getName());
		devices.insertSingleData(new DeviceInfoCache("p1", "Diffuser", "0", "DD", null, "TM-7000A", "a", 3));
		assertTrue(devices.isDeviceExist("DD", "a"));
		groups.closeDb();
		devices.closeDb();
	}

	/** A GroupInfo table kept from an older schema with ID as its key refuses a second group 5, and the insert says so. */
	@Test
	public void refusedGroupInsertReturnsMinusOne() {
		// The table is created beforehand in the file the DAOs use, so the DAO finds it already
		// there with ID as its only key.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir() + "/ouwei_device.db", null);
		db.execSQL("CREATE TABLE GroupInfo (ID INTEGER PRIMARY KEY, groupName TEXT, userAccount TEXT)");
		db.close();
		GroupInfoDao dao = new GroupInfoDao(context);
		assertEquals(0, dao.insertSingleData(new GroupInfoCache(5, "Hall", "a")));
		// The second group 5 breaks that key, and the DAO reports -1 instead of throwing.
		assertEquals(-1, dao.insertSingleData(new GroupInfoCache(5, "Hall", "a")));
		dao.closeDb();
	}

	/** Moving a device (MoveGroupActivity), deleting its group (GroupManageActivity) and the device (DeviceListActivity). */
	@Test
	public void devicesMoveBetweenGroupsAndAreDeletedPerAccount() {
		DeviceInfoDao dao = new DeviceInfoDao(context);
		for (String key : new String[] { "AA a", "BB a", "AA b" }) {
			String[] k = key.split(" ");
			// MAC "AA" is stored under two accounts; only the MAC and account together pick out
			// one row.
			dao.insertSingleData(new DeviceInfoCache("p1", "Diffuser", "0", k[0], null, "TM-7000A", k[1], -999));
		}
		DeviceInfoCache moved = dao.featchDeviceByID("AA", "a");
		moved.setGroupID(7);
		moved.setPwd("1234");
		moved.setName("Kitchen");
		moved.setDeviceType("A");
		// updateData writes the group, password, name and type to the row for this MAC and account
		// only.
		dao.updateData(moved, "a");
		dao.closeDb();

		dao = new DeviceInfoDao(context);
		assertEquals("AA", macs(dao.queryDeviceByUIDAndGroupID("a", 7)));
		assertEquals("BB", macs(dao.queryDeviceByUIDAndGroupID("a", -999)));
		assertEquals("AA", macs(dao.queryDeviceByUIDAndGroupID("b", -999)));
		DeviceInfoCache read = dao.featchDeviceByID("AA", "a");
		assertEquals("1234 Kitchen A", read.getPwd() + " " + read.getName() + " " + read.getDeviceType());
		// The other account's AA is untouched and its password reads back as "", not null.
		assertEquals("", dao.featchDeviceByID("AA", "b").getPwd());

		// Each device in group 7 is moved back to -999, the way GroupManageActivity empties a
		// group it deletes.
		for (DeviceInfoCache d : dao.queryDeviceByUIDAndGroupID("a", 7)) {
			d.setGroupID(-999);
			dao.updateData(d, "a");
		}
		assertEquals(2, dao.queryDeviceByUIDAndGroupID("a", -999).size());

		// Deleting by MAC and account removes only account a's AA; account b's copy stays.
		dao.deleteData("AA", "a");
		assertNull(dao.featchDeviceByID("AA", "a"));
		assertEquals("BB", macs(dao.queryAllDeviceByUID("a")));
		assertTrue(dao.isDeviceExist("AA", "b"));
		// An account with no devices gives an empty list, not null.
		assertEquals(0, dao.queryAllDeviceByUID("c").size());
		dao.closeDb();
	}

	/** A device keeps its XDevice across closing and reopening, and DeviceListActivity's xDevice update replaces it. */
	@Test
	public void deviceSurvivesReopenWithItsXDevice() throws Exception {
		DeviceInfoDao dao = new DeviceInfoDao(context);
		dao.insertSingleData(new DeviceInfoCache("p1", "Diffuser", "B", "CC", xDevice("CC", 41), "TM-7000A", "a", -999));
		dao.closeDb();
		// Closing an already closed DAO a second time must not throw.
		dao.closeDb();

		dao = new DeviceInfoDao(context);
		XDevice read = dao.featchDeviceByID("CC", "a").getXDevice();
		assertEquals("CC 41 p1", read.getMacAddress() + " " + read.getDeviceId() + " " + read.getProductId());

		ContentValues values = new ContentValues();
		values.put("xDevice", XlinkAgent.deviceToJson(xDevice("CC", 42)).toString());
		// A partial update holding only the xDevice column replaces the stored JSON for that MAC
		// and account, so after reopening the id reads 42.
		dao.updateDataByDeviceMac(values, "CC", "a");
		dao.closeDb();
		dao = new DeviceInfoDao(context);
		assertEquals(42, dao.queryAllDeviceByUID("a").get(0).getXDevice().getDeviceId());
		dao.closeDb();
	}
}
