package com.callatix.smasterFitment.db.DAO;

import android.database.Cursor;

/**
 * Row mapping for DBBaseDao queries.
 */
public class SQLiteTemplate {

	/**
	 * Turns the cursor's current row into one result object.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowIndex);
	}
}
