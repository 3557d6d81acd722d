package com.callatix.smasterFitment.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callatix.smasterFitment.data.DeviceInfoCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

/**
 * The user's devices, one row per MAC and account, in the same file as GroupInfoDao. The XDevice
 * is kept as the text of XlinkAgent.deviceToJson and rebuilt with XlinkAgent.JsonToDevice.
 */
public class DeviceInfoDao {

	/**
	 * Each instance opens the file for itself, as in GroupInfoDao.
	 */
	SQLiteDatabase mDB;
	DBBaseDao mBaseDao;

	public DeviceInfoDao(Context context) {
		String path = context.getFilesDir().getAbsolutePath()
				+ "/ouwei_device.db"; // 获取应用程序数据库文件的路径

		mDB = SQLiteDatabase.openOrCreateDatabase(path, null);
		if (mDB != null) {
			mBaseDao = new DBBaseDao(mDB);
		}
		if (!mBaseDao.tabIsExist("DeviceInfo")) {
			mDB.execSQL(DBContent.DeviceInfo.getCreateSQL());
		}
	}

	/**
	 * 判断这个设备是否存在
	 * 
	 * @param mac
	 * @param user
	 * @return
	 */
	public boolean isDeviceExist(String mac, String user) {
		return featchDeviceByID(mac, user) != null;
	}

	/**
	 * 根据MAC查询设备，不存在时返回null
	 * 
	 * @param mac
	 * @param user
	 * @return
	 */
	public DeviceInfoCache featchDeviceByID(String mac, String user) {
		ArrayList<DeviceInfoCache> cacheList = mBaseDao.queryForListBySql(
				"select * from DeviceInfo where mac = ? and userAccount = ?",
				mRowMapper_DeviceData, new String[] { String.valueOf(mac), String.valueOf(user) });
		if (cacheList.size() > 0) {
			return cacheList.get(0);
		}
		return null;
	}

	/**
	 * 查询用户的所有设备
	 * 
	 * @param user
	 * @return
	 */
	public List<DeviceInfoCache> queryAllDeviceByUID(String user) {
		return mBaseDao.queryForListBySql(
				"select * from DeviceInfo where userAccount = ?",
				mRowMapper_DeviceData, new String[] { String.valueOf(user) });
	}

	/**
	 * 查询用户某个分组的设备
	 * 
	 * @param user
	 * @param groupId
	 * @return
	 */
	public ArrayList<DeviceInfoCache> queryDeviceByUIDAndGroupID(String user, int groupId) {
		return mBaseDao.queryForListBySql(
				"select * from DeviceInfo where userAccount = ? and groupID = ?",
				mRowMapper_DeviceData, new String[] { String.valueOf(user), groupId + "" });
	}

	/**
	 * 数据库中插入一条设备信息
	 * 
	 * @param device
	 * @return the row id, -1 when it failed
	 */
	public long insertSingleData(DeviceInfoCache device) {
		try {
			ContentValues values = makeDevice(device);
			values.put("mac", device.getMac());
			values.put("userAccount", String.valueOf(device.getUserAccount()));
			return mDB.insert("DeviceInfo", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Every stored field but the key (mac, account). A device without an XDevice leaves the stored
	 * one as it is.
	 */
	private ContentValues makeDevice(DeviceInfoCache device) {
		ContentValues values = new ContentValues();
		values.put("groupID", device.getGroupID());
		values.put("name", device.getName());
		values.put("pwd", device.getPwd());
		values.put("deviceType", device.getDeviceType());
		values.put("productId", device.getProductId());
		values.put("model", device.getModel());
		if (device.getXDevice() != null) {
			values.put("xDevice", XlinkAgent.deviceToJson(device.getXDevice()).toString());
		}
		return values;
	}

	/**
	 * 数据库中更新一条设备信息（按MAC和用户）
	 * 
	 * @param device
	 * @param user
	 * @return the number of rows changed
	 */
	public int updateData(DeviceInfoCache device, String user) {
		return updateDataByDeviceMac(makeDevice(device), device.getMac(), user);
	}

	/**
	 * 按MAC和用户更新给定的列, e.g. "xDevice"
	 * 
	 * @param values
	 * @param mac
	 * @param user
	 * @return the number of rows changed
	 */
	public int updateDataByDeviceMac(ContentValues values, String mac, String user) {
		return mDB.update("DeviceInfo", values, "mac = ? and userAccount = ?",
				new String[] { String.valueOf(mac), String.valueOf(user) });
	}

	/**
	 * 根据MAC和用户删除一个设备
	 * 
	 */
	public int deleteData(String mac, String user) {
		try {
			return mDB.delete("DeviceInfo", "mac = ? and userAccount = ?",
					new String[] { String.valueOf(mac), String.valueOf(user) });
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 关闭DB; a second call does nothing.
	 */
	public void closeDb() {
		if (mDB.isOpen()) {
			mDB.close();
		}
	}

	/******
	 * 将查询结果映射为设备信息
	 */
	private static final SQLiteTemplate.RowMapper<DeviceInfoCache> mRowMapper_DeviceData = new SQLiteTemplate.RowMapper<DeviceInfoCache>() {
		@Override
		public DeviceInfoCache mapRow(Cursor rs, int rowIndex) {
			XDevice xDevice = null;
			String json = rs.getString(rs.getColumnIndex("xDevice"));
			if (json != null) {
				try {
					xDevice = XlinkAgent.JsonToDevice(new JSONObject(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			DeviceInfoCache cache = new DeviceInfoCache(
					rs.getString(rs.getColumnIndex("productId")), "", "",
					rs.getString(rs.getColumnIndex("mac")), xDevice,
					rs.getString(rs.getColumnIndex("model")),
					rs.getString(rs.getColumnIndex("userAccount")),
					rs.getInt(rs.getColumnIndex("groupID")));
			// The setters turn a stored null into "".
			cache.setName(rs.getString(rs.getColumnIndex("name")));
			cache.setDeviceType(rs.getString(rs.getColumnIndex("deviceType")));
			cache.setPwd(rs.getString(rs.getColumnIndex("pwd")));
			return cache;
		}
	};
}
