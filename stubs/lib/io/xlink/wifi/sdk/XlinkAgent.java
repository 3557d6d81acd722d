// Replaces the vendor SDK's XlinkAgent (the vendor's code is not available): written from the
// app's calls. It talks to the devices over UDP, one short text datagram per request:
//   phone -> device  "SCAN <productId>", "CONNECT <mac> <password>", "PROBE <mac>", "SUBSCRIBE <mac> <key>"
//   device -> phone  "HERE <productId> <mac> <deviceId>", "CONNECTED <mac>", "ALIVE <mac>", "SUBSCRIBED <mac>"
// and a data frame both ways as its raw bytes (first byte 0xa5). Scans and connects ask every
// address in BaseVolume.SCAN_ADDRESSES; a connected device that is silent too long counts as
// dropped. Callbacks reach the listeners on the main thread.
package io.xlink.wifi.sdk;

import android.os.Handler;
import android.os.Looper;

import com.callatix.smasterFitment.utl.BaseVolume;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

public class XlinkAgent {
	/** connectDevice result when no device answered for that MAC. */
	public static final int CONNECT_TIMEOUT = -1;
	static final int CONNECT_WAIT_MS = 2000;
	static final int PROBE_EVERY_MS = 1000;
	static final int DROP_AFTER_MS = 3500;

	/** What the agent hears from connected devices. */
	public interface DeviceListener {
		void onRecvData(XDevice device, byte[] data);
		void onDeviceDropped(XDevice device);
	}

	private static XlinkAgent instance;

	private DatagramSocket socket;
	private ScheduledExecutorService timer;
	/** Devices handed over by initDevice or connectDevice, by upper-case MAC. */
	private final Map<String, XDevice> devices = new ConcurrentHashMap<>();
	/** Connected devices: where each answers and when it was last heard. */
	private final Map<String, SocketAddress> addresses = new ConcurrentHashMap<>();
	private final Map<String, Long> lastHeard = new ConcurrentHashMap<>();
	private final Map<String, List<Pending>> pending = new HashMap<>();
	private volatile ScanDeviceListener scanListener;
	private volatile String scanProductId;
	private volatile DeviceListener deviceListener;

	private static class Pending {
		final XDevice device;
		final int password;
		final ConnectDeviceListener listener;

		Pending(XDevice device, int password, ConnectDeviceListener listener) {
			this.device = device;
			this.password = password;
			this.listener = listener;
		}
	}

	public static synchronized XlinkAgent getInstance() {
		if (instance == null) {
			instance = new XlinkAgent();
		}
		return instance;
	}

	/** Opens the agent's socket; 0 when ready, -1 when no socket can be had. */
	public synchronized int start() {
		if (socket != null) {
			return 0;
		}
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (IOException e) {
			socket = null;
			return -1;
		}
		final DatagramSocket s = socket;
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				receive(s);
			}
		}, "xlink-receive");
		receiver.setDaemon(true);
		receiver.start();
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "xlink-timer");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleAtFixedRate(this::probeConnected, PROBE_EVERY_MS, PROBE_EVERY_MS, TimeUnit.MILLISECONDS);
		return 0;
	}

	/** Closes the socket and forgets every connection. */
	public synchronized void stop() {
		if (socket == null) {
			return;
		}
		socket.close();
		socket = null;
		timer.shutdownNow();
		timer = null;
		addresses.clear();
		lastHeard.clear();
		synchronized (pending) {
			pending.clear();
		}
	}

	public void setDeviceListener(DeviceListener listener) {
		deviceListener = listener;
	}

	public static JSONObject deviceToJson(XDevice device) {
		JSONObject json = new JSONObject();
		try {
			JSONObject d = new JSONObject();
			d.put("mucSoftVersion", device.mucSoftVersion);
			d.put("mcuHardVersion", device.mcuHardVersion);
			d.put("deviceName", device.deviceName);
			d.put("deviceID", device.deviceId);
			d.put("deviceIP", device.deviceIP);
			d.put("devicePort", device.devicePort);
			d.put("macAddress", device.macAddress);
			d.put("productID", device.productId);
			d.put("version", device.version);
			d.put("deviceInit", device.deviceInit);
			json.put("device", d);
			json.put("protocol", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static XDevice JsonToDevice(JSONObject json) {
		JSONObject d = json.optJSONObject("device");
		if (d == null) {
			return null;
		}
		XDevice device = new XDevice();
		device.mucSoftVersion = d.optInt("mucSoftVersion", 1);
		device.mcuHardVersion = d.optInt("mcuHardVersion", 1);
		device.deviceName = d.optString("deviceName", "");
		device.deviceId = d.optInt("deviceID");
		device.deviceIP = d.optString("deviceIP", "");
		device.devicePort = d.optInt("devicePort");
		device.macAddress = d.optString("macAddress", "");
		device.productId = d.optString("productID", "");
		device.version = d.optInt("version", 1);
		device.deviceInit = d.optBoolean("deviceInit", true);
		return device;
	}

	/** Asks every scan address once; each device of that product that answers is reported. */
	public int scanDeviceByProductId(String productId, ScanDeviceListener listener) {
		if (start() != 0) {
			return -1;
		}
		scanProductId = productId;
		scanListener = listener;
		for (SocketAddress a : scanAddresses()) {
			send(("SCAN " + productId).getBytes(StandardCharsets.UTF_8), a);
		}
		return 0;
	}

	public int initDevice(XDevice device) {
		devices.put(key(device.macAddress), device);
		return 0;
	}

	/** Looks for the device by its MAC; the listener hears 0 or CONNECT_TIMEOUT. */
	public int connectDevice(XDevice device, int password, ConnectDeviceListener listener) {
		if (start() != 0) {
			return -1;
		}
		final String key = key(device.macAddress);
		devices.put(key, device);
		final Pending p = new Pending(device, password, listener);
		synchronized (pending) {
			List<Pending> list = pending.get(key);
			if (list == null) {
				list = new ArrayList<>();
				pending.put(key, list);
			}
			list.add(p);
		}
		byte[] msg = ("CONNECT " + device.macAddress + " " + password).getBytes(StandardCharsets.UTF_8);
		for (SocketAddress a : scanAddresses()) {
			send(msg, a);
		}
		ScheduledExecutorService t = timer;
		if (t != null) {
			t.schedule(() -> {
				boolean waiting;
				synchronized (pending) {
					List<Pending> list = pending.get(key);
					waiting = list != null && list.remove(p);
				}
				if (waiting && p.listener != null) {
					post(() -> p.listener.onConnectDevice(p.device, CONNECT_TIMEOUT));
				}
			}, CONNECT_WAIT_MS, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	public int sendProbe(XDevice device) {
		return sendTo(device, ("PROBE " + device.macAddress).getBytes(StandardCharsets.UTF_8));
	}

	/** Asks the device to push its changes here. The listener is not called. */
	public int subscribeDevice(XDevice device, int key, ConnectDeviceListener listener) {
		return sendTo(device, ("SUBSCRIBE " + device.macAddress + " " + key).getBytes(StandardCharsets.UTF_8));
	}

	/** Sends one data frame to a connected device; -1 when it is not connected. */
	public int sendPipeData(XDevice device, byte[] data) {
		return sendTo(device, data);
	}

	private int sendTo(XDevice device, byte[] data) {
		SocketAddress a = addresses.get(key(device.macAddress));
		if (a == null) {
			return -1;
		}
		send(data, a);
		return 0;
	}

	private void send(byte[] data, SocketAddress to) {
		DatagramSocket s = socket;
		if (s == null) {
			return;
		}
		try {
			s.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			// an unreachable address is like a device that does not answer
		}
	}

	private void receive(DatagramSocket s) {
		byte[] buf = new byte[1500];
		while (!s.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				s.receive(packet);
			} catch (IOException e) {
				return;
			}
			byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
			SocketAddress from = packet.getSocketAddress();
			if (data.length > 0 && data[0] == (byte) 0xa5) {
				onData(from, data);
			} else {
				onMessage(from, new String(data, StandardCharsets.UTF_8).trim().split(" "));
			}
		}
	}

	private void onData(SocketAddress from, final byte[] data) {
		for (Map.Entry<String, SocketAddress> e : addresses.entrySet()) {
			if (e.getValue().equals(from)) {
				lastHeard.put(e.getKey(), System.currentTimeMillis());
				final XDevice device = devices.get(e.getKey());
				final DeviceListener l = deviceListener;
				if (l != null && device != null) {
					post(() -> l.onRecvData(device, data));
				}
				return;
			}
		}
	}

	private void onMessage(SocketAddress from, String[] m) {
		if (m[0].equals("HERE") && m.length == 4) {
			final ScanDeviceListener l = scanListener;
			if (l == null || !m[1].equals(scanProductId)) {
				return;
			}
			final XDevice device = new XDevice();
			device.productId = m[1];
			device.macAddress = m[2];
			device.deviceId = Integer.parseInt(m[3]);
			setAddress(device, from);
			post(() -> l.onGotDeviceByScan(device));
		} else if (m[0].equals("CONNECTED") && m.length == 2) {
			String key = key(m[1]);
			List<Pending> waiting;
			synchronized (pending) {
				waiting = pending.remove(key);
			}
			if (waiting == null) {
				return;
			}
			addresses.put(key, from);
			lastHeard.put(key, System.currentTimeMillis());
			for (final Pending p : waiting) {
				setAddress(p.device, from);
				p.device.authkey = String.valueOf(p.password);
				if (p.listener != null) {
					post(() -> p.listener.onConnectDevice(p.device, 0));
				}
			}
		} else if ((m[0].equals("ALIVE") || m[0].equals("SUBSCRIBED")) && m.length == 2) {
			String key = key(m[1]);
			if (from.equals(addresses.get(key))) {
				lastHeard.put(key, System.currentTimeMillis());
			}
		}
	}

	/** Runs every PROBE_EVERY_MS: probes each connected device and drops the silent ones. */
	private void probeConnected() {
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Long> e : lastHeard.entrySet()) {
			String key = e.getKey();
			final XDevice device = devices.get(key);
			if (now - e.getValue() > DROP_AFTER_MS) {
				lastHeard.remove(key);
				addresses.remove(key);
				final DeviceListener l = deviceListener;
				if (device != null) {
					device.lan = false;
					if (l != null) {
						post(() -> l.onDeviceDropped(device));
					}
				}
			} else if (device != null) {
				sendProbe(device);
			}
		}
	}

	private static void setAddress(XDevice device, SocketAddress from) {
		InetSocketAddress a = (InetSocketAddress) from;
		device.deviceIP = a.getAddress().getHostAddress();
		device.devicePort = a.getPort();
		device.lan = true;
	}

	private static List<SocketAddress> scanAddresses() {
		List<SocketAddress> list = new ArrayList<>();
		for (String hostPort : BaseVolume.SCAN_ADDRESSES) {
			int colon = hostPort.lastIndexOf(':');
			list.add(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))));
		}
		return list;
	}

	private static String key(String mac) {
		return mac.toUpperCase(Locale.ROOT);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
