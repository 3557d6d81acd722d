/*
 * Stores and reads per-account group records in a GroupInfo table of an SQLite file in the app's
 * files directory. The constructor opens the file and creates the table if it is missing, and
 * every other method depends on the mDB and mBaseDao it sets. Lookups build SQL text with single
 * quotes doubled and pass it to DBBaseDao with one shared row mapper, which turns each row into a
 * GroupInfoCache. Writes go straight to SQLiteDatabase, using ContentValues from makeGroups. After
 * closeDb the handle can no longer be used.
 */
package com.callatix.smasterFitment.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callatix.smasterFitment.data.GroupInfoCache;
import com.callatix.smasterFitment.utl.NetworkUtils;

import gicisy.aromehomes.R;

import java.util.ArrayList;

public class GroupInfoDao {

	/**
	 * Each instance opens the file for itself, and closeDb() closes only that handle.
	 */
	SQLiteDatabase mDB;
	DBBaseDao mBaseDao;
	/**
	 * Static and shared by every instance: each constructor call overwrites it, and the static row
	 * mapper reads it to load the resource string.
	 */
	private static Context context;

	public GroupInfoDao(Context v) {
		context = v;
		String path = context.getFilesDir().getAbsolutePath()
				+ "/ouwei_device.db"; // 获取应用程序数据库文件的路径

		mDB = SQLiteDatabase.openOrCreateDatabase(path, null);
		if (mDB != null) {
			mBaseDao = new DBBaseDao(mDB);
		}
		// The table is checked by name before the create statement runs, so a file that already
		// exists keeps its rows.
		if (!mBaseDao.tabIsExist("GroupInfo")) {
			mDB.execSQL(DBContent.DeviceInfo.getCreateSQLGroup());
		}
	}

	/**
	 * 判断这个分组是否存在
	 * 
	 * @param strUser
	 * @param name
	 * @return
	 */
	public Boolean isGroupExist(String strUser, String name) {
		// Returns true when featchGroupByName finds at least one matching row.
		if (featchGroupByName(strUser, name) == null)
			return false;
		else
			return true;
	}

	/**
	 * 根据分组名称查询分组
	 * 
	 * @param strUser
	 * @param name
	 * @return
	 */
	public GroupInfoCache featchGroupByName(String strUser, String name) {
		String sql = "select * from GroupInfo"
				+ " where userAccount = '"
				+ String.valueOf(strUser).replace("'", "''") + "' and groupName"
				+ " = '" + String.valueOf(name).replace("'", "''") + "'";
		ArrayList<GroupInfoCache> cacheList = mBaseDao.queryForListBySql(sql,
				mRowMapper_GroupData, null);
		// With several matches only the first is returned, and with no ORDER BY their order is not
		// fixed.
		if (cacheList.size() > 0) {
			return cacheList.get(0);
		}
		return null;
	}

	/**
	 * 判断这个分组是否存在
	 * 
	 * @param strUser
	 * @param id
	 * @return
	 */
	public Boolean isGroupExist(String strUser, int id) {
		if (featchGroupByID(strUser, id) == null)
			return false;
		else
			return true;
	}

	/**
	 * 根据分组ID查询分组
	 * 
	 * @param strUser
	 * @param id
	 * @return
	 */
	public GroupInfoCache featchGroupByID(String strUser, int id) {
		String sql = "select * from GroupInfo"
				+ " where userAccount = '"
				+ String.valueOf(strUser).replace("'", "''") + "' and ID = "
				+ id;
		ArrayList<GroupInfoCache> cacheList = mBaseDao.queryForListBySql(sql,
				mRowMapper_GroupData, null);
		if (cacheList.size() > 0) {
			return cacheList.get(0);
		}
		return null;
	}

	/**
	 * 查询所有分组
	 * 
	 * @return
	 */
	public ArrayList<GroupInfoCache> queryAllGroup() {
		// Covers every account, with the highest ID first.
		String sql = "select * from GroupInfo"
				+ "  ORDER BY ID DESC";
		return mBaseDao.queryForListBySql(sql,
				mRowMapper_GroupData, null);
	}

	/**
	 * 查询所有分组
	 * 
	 * @return
	 */
	public ArrayList<GroupInfoCache> queryAllGroup(String strUser) {
		String sql = "select * from GroupInfo"
				+ "  where userAccount = '"
				+ String.valueOf(strUser).replace("'", "''") + "' " + " ORDER BY "
				+ "ID DESC";
		return mBaseDao.queryForListBySql(sql,
				mRowMapper_GroupData, null);
	}

	/**
	 * 数据库中插入一条信息
	 * 
	 * @param group
	 * @return
	 */
	public int insertSingleData(GroupInfoCache group) {
		try {
			// Any failure, whether -1 from insert or an exception, becomes -1. Success becomes 0,
			// not the new row id.
			if (mDB.insert("GroupInfo", null,
					makeGroups(group)) == -1) {
				return -1;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private ContentValues makeGroups(GroupInfoCache group) {
		ContentValues values = new ContentValues();
		// ID comes from the object rather than being generated, so the caller chooses the key.
		values.put("ID", group.getId());
		values.put("groupName", group.getName());
		values.put("userAccount", group.getStrUser());
		return values;
	}

	/**
	 * 数据库中更新一条信息
	 * 
	 * @param group
	 * @return
	 */
	public int updateData(GroupInfoCache group) {
		// Returns the number of rows changed, which is 0 when no row has this ID for this account.
		return mDB.update("GroupInfo",
				makeGroups(group), "ID = " + group.getId()
						+ " and userAccount = '"
						+ String.valueOf(group.getStrUser()).replace("'", "''") + "'", null);

	}

	/**
	 * 关闭DB
	 */
	public void closeDb() {
		mDB.close();
	}

	/**
	 * 根据条件，从数据库中删除一条记录
	 * 
	 */
	public int deleteData(GroupInfoCache group) {
		try {
			// Here the values are bound as arguments instead of being quoted into the text; an id
			// of 5 is bound as "5".
			return mDB.delete(
					"GroupInfo",
					"ID = ? and userAccount = ?",
					new String[] { group.getId() + "", group.getStrUser() });
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/******
	 * 将查询结果映射为分组信息
	 */

	private static final SQLiteTemplate.RowMapper<GroupInfoCache> mRowMapper_GroupData = new SQLiteTemplate.RowMapper<GroupInfoCache>() {
		@Override
		public GroupInfoCache mapRow(Cursor rs, int rowIndex) {
			// Columns are found by name, which works because the queries select every column.
			int id = rs.getInt(rs.getColumnIndex("ID"));
			String name = rs.getString(rs
					.getColumnIndex("groupName"));
			String strUser = rs.getString(rs
					.getColumnIndex("userAccount"));
			// ID -999 是“其他”分组，名称取自资源
			if (id == -999) {


                // Both branches load the same resource, so the displayed name follows the app's
                // resource locale.
                if (NetworkUtils.isZh(context)) {
                    name = context.getString(R.string.qita_fenzu);
                } else {
                    name = context.getString(R.string.qita_fenzu);
                }
			}
			return new GroupInfoCache(id, name, strUser);

		}
	};
}
