package com.callatix.smasterFitment.db.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Query helpers over one open database.
 */
public class DBBaseDao {

	private SQLiteDatabase mDB;

	public DBBaseDao(SQLiteDatabase db) {
		mDB = db;
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param tableName
	 * @return
	 */
	public boolean tabIsExist(String tableName) {
		Cursor cursor = mDB.rawQuery(
				"select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { tableName });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 查询，每一行由rowMapper映射；没有结果时返回空列表
	 * 
	 * @param sql
	 * @param rowMapper
	 * @param args
	 *            the values bound to the ?s of sql, or null
	 * @return
	 */
	public <T> ArrayList<T> queryForListBySql(String sql,
			SQLiteTemplate.RowMapper<T> rowMapper, String[] args) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = mDB.rawQuery(sql, args);
		try {
			int rowIndex = 0;
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, rowIndex++));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
