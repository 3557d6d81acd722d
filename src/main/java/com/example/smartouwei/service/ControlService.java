/*
 * Handles device work sent through intent actions and reports every outcome as a broadcast. While
 * the service exists, onCreate and onDestroy attach and detach its listener on XlinkAgent.
 * onStartCommand picks the work by action: start the agent, init devices, connect a device or send
 * hex data to it. A connect result goes to connectListener, which subscribes on success and
 * broadcasts the status. Incoming bytes become hex text in a per-MAC buffer, and each complete
 * frame is broadcast separately.
 */
package com.example.smartouwei.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.NetworkUtils;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Links the app to its devices through XlinkAgent. MainActivity binds it and calls onStartCommand
 * directly; everything it hears goes out as broadcasts.
 */
public class ControlService extends Service {
	/** The account every stored row belongs to. The app has no sign-in, so it is one local account. */
	public static String userEmail = "local";

	/** Data received from each device (by MAC) that does not yet make a whole frame. */
	private HashMap<String, StringBuilder> dataBuffers = new HashMap<String, StringBuilder>();

	public class ServiceBinder extends Binder {
		public ControlService getService() {
			return ControlService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		XlinkAgent.getInstance().setDeviceListener(deviceListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not restart the service with a null intent, but a
		// direct caller must still pass one.
		String action = intent.getAction();
		if ("REGISTER_USER".equals(action)) {
			// Stays -2 when no network is connected, so receivers of onLogin can tell it apart
			// from what start() returns.
			int status = -2;
			if (isNetworkConnected()) {
				status = XlinkAgent.getInstance().start();
			}
			sendBroadcast(new Intent("onLogin").putExtra("STATUS", status));
		} else if ("INIT_DEVICE".equals(action)) {
			ArrayList<DeviceInfoCache> devices = (ArrayList<DeviceInfoCache>) intent.getSerializableExtra("devices");
			for (DeviceInfoCache device : devices) {
				// Devices without an XDevice are skipped.
				if (device.getXDevice() != null) {
					XlinkAgent.getInstance().initDevice(device.getXDevice());
				}
			}
		} else if ("COMMAND_DEVICE".equals(action)) {
			DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("device");
			if (device.getXDevice() != null) {
				XlinkAgent.getInstance().connectDevice(device.getXDevice(), 8888, connectListener);
			}
		} else if ("CONTROL_DEVICE".equals(action)) {
			String data = intent.getStringExtra("data");
			DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("device");
			if (device.getXDevice() != null) {
				// data must be hex text; it is converted to bytes before going down the pipe.
				XlinkAgent.getInstance().sendPipeData(device.getXDevice(), NetworkUtils.hexStringToBytes(data));
			}
		}
		return START_NOT_STICKY;
	}

	public void deleteDataBufferByMac(String mac) {
		// Lowercased to match the keys onRecvData uses, so "AA:BB" and "aa:bb" clear the same
		// buffer.
		dataBuffers.remove(mac.toLowerCase());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching stops device callbacks from reaching this destroyed service.
		XlinkAgent.getInstance().setDeviceListener(null);
	}

	private boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private ConnectDeviceListener connectListener = new ConnectDeviceListener() {
		@Override
		public void onConnectDevice(XDevice xDevice, int result) {
			if (result == 0) {
				// Same key rule as the screens: version 1 subscribes with the authkey.
				int key = xDevice.getVersion() == 1 ? Integer.parseInt(xDevice.getAuthkey()) : xDevice.getAccessKey();
				XlinkAgent.getInstance().subscribeDevice(xDevice, key, null);
			}
			Intent intent = new Intent("BROADCAST_DEVICE_STATUE");
			intent.putExtra("command_device", xDevice.getMacAddress());
			intent.putExtra("xDevice", xDevice);
			// True only for result 0, but the broadcast is sent for failures as well.
			intent.putExtra("BROADCAST_DEVICE_STATUE", result == 0);
			intent.putExtra("BROADCAST_DEVICE_CONNECTE_IS_LAN", xDevice.isLAN());
			sendBroadcast(intent);
		}
	};

	private XlinkAgent.DeviceListener deviceListener = new XlinkAgent.DeviceListener() {
		@Override
		public void onRecvData(XDevice xDevice, byte[] data) {
			String mac = xDevice.getMacAddress().toLowerCase();
			StringBuilder buffer = dataBuffers.get(mac);
			if (buffer == null) {
				buffer = new StringBuilder();
				dataBuffers.put(mac, buffer);
			}
			// Each byte adds two hex characters.
			buffer.append(NetworkUtils.bytesToHexString(data));
			// One broadcast per whole frame: "a5aaac" + check + body + "c5ccca".
			while (true) {
				int start = buffer.indexOf("a5aaac");
				if (start < 0) {
					// With no start marker, only the last 4 characters are kept: "1234a5aa"
					// shrinks to "a5aa", ready to meet the rest of a marker split across packets.
					buffer.delete(0, Math.max(0, buffer.length() - 4));
					break;
				}
				// Drops bytes before the marker so the frame begins at index 0.
				buffer.delete(0, start);
				// Searching from 8 skips the 6-character start marker and the next two characters:
				// "a5aaac0f01c5ccca" gives end 10 and a 16-character frame.
				int end = buffer.indexOf("c5ccca", 8);
				if (end < 0) {
					// An incomplete frame stays buffered, from its start marker on, until more
					// data arrives.
					break;
				}
				String frame = buffer.substring(0, end + 6);
				buffer.delete(0, end + 6);
				Intent intent = new Intent("BROADCAST_RECVPIPE_LAN");
				intent.putExtra("RESULT_XDEVICE", xDevice);
				intent.putExtra("RESULT_DATA", frame);
				sendBroadcast(intent);
			}
		}

		@Override
		public void onDeviceDropped(XDevice xDevice) {
			// A dropped device is broadcast with STATUS 2.
			sendBroadcast(new Intent("BROADCAST_DEVICE_CHANGED").putExtra("DEVICE_MAC", xDevice.getMacAddress()).putExtra("STATUS", 2));
		}
	};
}
