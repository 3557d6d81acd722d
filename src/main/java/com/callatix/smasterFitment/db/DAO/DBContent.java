package com.callatix.smasterFitment.db.DAO;

/**
 * Table definitions of ouwei_device.db.
 */
public class DBContent {

	public static class DeviceInfo {

		/**
		 * 分组表. ID is not a key on its own: every account has its own group -999.
		 */
		public static String getCreateSQLGroup() {
			return "CREATE TABLE GroupInfo (ID INTEGER, groupName TEXT, userAccount TEXT)";
		}

		/**
		 * 设备表, one row per MAC and account. xDevice holds the JSON of
		 * XlinkAgent.deviceToJson.
		 */
		public static String getCreateSQL() {
			return "CREATE TABLE DeviceInfo (mac TEXT, userAccount TEXT, groupID INTEGER,"
					+ " name TEXT, pwd TEXT, deviceType TEXT, productId TEXT, model TEXT, xDevice TEXT)";
		}
	}
}
