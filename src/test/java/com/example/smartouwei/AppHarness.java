package com.example.smartouwei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.MyDeviceView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gicisy.aromehomes.R;
import io.xlink.wifi.sdk.XlinkAgent;
import standin.Diffuser;

/** Shared test harness: stand-in diffusers on loopback, a home Wi-Fi, MainActivity with ControlService bound. */
public class AppHarness {
	/** Diffusers started by startDiffusers; stop() stops them. */
	public final List<Diffuser> diffusers = new ArrayList<>();
	/** MainActivity's controller once startMain ran. */
	public ActivityController<MainActivity> main;
	/** The ControlService MainActivity is bound to. */
	public ServiceController<ControlService> service;

	/** Starts one diffuser per "MAC:type" (e.g. "ACCF23000001:A") on loopback; the LAN scan then asks all of them. */
	public Diffuser[] startDiffusers(String... macTypes) throws Exception {
		Diffuser[] started = new Diffuser[macTypes.length];
		for (int i = 0; i < macTypes.length; i++) {
			String[] mt = macTypes[i].split(":");
			diffusers.add(started[i] = new Diffuser(mt[0], mt[1]).start());
		}
		String[] addresses = new String[diffusers.size()];
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = "127.0.0.1:" + diffusers.get(i).port();
		}
		BaseVolume.SCAN_ADDRESSES = addresses;
		return started;
	}

	/** Points every setting at this machine: no scan address yet, and a module and a cloud that nobody answers for. */
	public AppHarness() {
		BaseVolume.SCAN_ADDRESSES = new String[0];
		BaseVolume.MODULE_ADDRESS = "127.0.0.1";
		BaseVolume.UDP_SERVER_PORT = 0;
		try (DatagramSocket module = new DatagramSocket(0); ServerSocket cloud = new ServerSocket(0)) {
			BaseVolume.MODULE_PORT = module.getLocalPort();
			BaseVolume.CLOUD_URL = "http://127.0.0.1:" + cloud.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Puts the phone on the Wi-Fi network ssid ("HomeNet"; "Aromalink_..." is a device hotspot). */
	public static void joinWifi(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	/** Stores a device of the "other" group as the LAN scan does, so the list shows it at start. */
	public static void storeDevice(String mac) throws Exception {
		JSONObject d = new JSONObject().put("deviceID", Integer.parseInt(mac.substring(mac.length() - 6), 16)).put("macAddress", mac).put("productID", BaseVolume.PRODUCTID).put("version", 1);
		DeviceInfoDao dao = new DeviceInfoDao(RuntimeEnvironment.getApplication());
		dao.insertSingleData(new DeviceInfoCache(BaseVolume.PRODUCTID, "new", "0", mac,
				XlinkAgent.JsonToDevice(new JSONObject().put("device", d)), "TM-7000A", ControlService.userEmail, -999));
		dao.closeDb();
	}

	/** startMain("HomeNet"). */
	public DeviceListActivity startMain() {
		return startMain("HomeNet");
	}

	/** Joins Wi-Fi ssid (null: no network at all), starts MainActivity, lets ControlService bind; returns the device list tab. */
	public DeviceListActivity startMain(String ssid) {
		if (ssid != null) {
			joinWifi(ssid);
		} else {
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
		// Robolectric binds with a null binder unless told which service answers the bind.
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ControlService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlService.class), service.get().onBind(null));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		DeviceListActivity list = (DeviceListActivity) main.get().mactivityManager.getActivity("DeviceListActivity");
		runUntil(() -> ((LinearLayout) list.findViewById(R.id.llDeviceManage)).getChildCount() > 0, 10000);
		return list;
	}

	/** Runs the main looper in 10 ms steps (real sleeps, clock moved alike) until cond holds or timeoutMs passed; returns cond. */
	public static boolean runUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** The device with that MAC as the list holds it, or null. */
	public static DeviceInfoCache listed(DeviceListActivity list, String mac) {
		for (MyDeviceView group : groups(list)) {
			if (group.getDeviceByMac(mac) != null) {
				return group.getDeviceByMac(mac);
			}
		}
		return null;
	}

	/** Clicks (or long-clicks) the list row of the device with that MAC. */
	public static void clickDevice(DeviceListActivity list, String mac, boolean longClick) {
		for (MyDeviceView group : groups(list)) {
			ListView rows = group.findViewById(R.id.lvDevice);
			for (int i = 0; i < rows.getCount(); i++) {
				if (((DeviceInfoCache) rows.getItemAtPosition(i)).getMac().equalsIgnoreCase(mac)) {
					View row = rows.getAdapter().getView(i, null, rows);
					if (longClick) {
						rows.getOnItemLongClickListener().onItemLongClick(rows, row, i, i);
					} else {
						rows.performItemClick(row, i, i);
					}
					return;
				}
			}
		}
		throw new AssertionError("no row for " + mac);
	}

	/** The dialog shown last. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types text into the text-entry dialog shown last and confirms it. */
	public static void enter(String text) {
		((EditText) dialog().findViewById(R.id.etValue)).setText(text);
		dialog().findViewById(R.id.btnConfirm).performClick();
	}

	/** The group views of the list, top first. */
	public static List<MyDeviceView> groups(DeviceListActivity list) {
		LinearLayout all = list.findViewById(R.id.llDeviceManage);
		List<MyDeviceView> groups = new ArrayList<>();
		for (int i = 0; i < all.getChildCount(); i++) {
			groups.add((MyDeviceView) all.getChildAt(i));
		}
		return groups;
	}

	/** Builds and shows the next activity of that class the app asked for (Robolectric starts none by itself). */
	public static <T extends Activity> T startNext(Class<T> cls) {
		return buildNext(cls).get();
	}

	/** startNext, keeping the activity's controller. */
	public static <T extends Activity> ActivityController<T> buildNext(Class<T> cls) {
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				throw new AssertionError("not started: " + cls.getSimpleName());
			}
		} while (!next.getComponent().getClassName().equals(cls.getName()));
		// The extras cross to the new activity as copies, as they do through Android's Binder.
		Parcel parcel = Parcel.obtain();
		next.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		next = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Closes MainActivity, stops the SDK replacement and every diffuser. */
	public void stop() {
		if (main != null) {
			main.pause().stop().destroy();
			service.destroy();
		}
		XlinkAgent.getInstance().stop();
		for (Diffuser d : diffusers) {
			d.stop();
		}
	}
}
