package com.callatix.smasterFitment.utl;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.Toast;

import com.example.smartouwei.base.MyApp;

import java.util.List;

public class XlinkUtils {

	/**
	 * Shows a short Toast through the application, so callers need no Context.
	 */
	public static void shortTips(String tip) {
		Toast.makeText(MyApp.getApp(), tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True when the top activity of this app's front task is of the class named.
	 */
	public static boolean isForeground(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && className.equals(top.getClassName());
	}
}
