package com.example.smartouwei.base;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application. It keeps itself for helpers that have no Context of their own.
 */
public class MyApp extends Application {
	private static MyApp app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	/** The running application, for helpers that have no Context of their own (XlinkUtils.shortTips). */
	public static MyApp getApp() { return app; }

	/**
	 * True when the active network is Wi-Fi; the LAN search needs it.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
