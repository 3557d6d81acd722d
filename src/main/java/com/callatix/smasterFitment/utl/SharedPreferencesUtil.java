package com.callatix.smasterFitment.utl;

import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	/**
	 * The int stored under key, 0 when there is none.
	 */
	public static int queryIntValue(SharedPreferences sp, String key) {
		return sp.getInt(key, 0);
	}

	public static void keepShared(SharedPreferences sp, String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
