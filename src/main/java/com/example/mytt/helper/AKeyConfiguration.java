package com.example.mytt.helper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.callatix.smasterFitment.utl.BaseVolume;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * 一键配置: tells the Wi-Fi module of a diffuser in setup mode, over UDP on its hotspot, to join
 * the given network, one AT command at a time, each answered by the module before the next.
 * The handler gets what=111 with the command after every send, what=666 once the module has
 * answered the last one (the restart), and what=555 when it stops answering before that.
 */
public class AKeyConfiguration {
	private static final String PREFIX = "hlkAT";
	private static final String RESTART = PREFIX + "at+Rb=1\r";
	/** Sends of one command before the module counts as not answering. */
	private static final int TRIES = 3;
	private static final int WAIT_MS = 1000;

	private final String[] commands;
	private Handler handler;
	private volatile boolean sending = false;
	private volatile DatagramSocket socket;

	public AKeyConfiguration(String ssid, String pwd, WifiManager wifiManager, Context context) {
		commands = new String[] {
				PREFIX + "at+WM=STA\r", // join a network as a station
				PREFIX + "at+Sssid=" + ssid + "\r",
				PREFIX + "at+Sam=" + (pwd.length() == 0 ? "NONE" : "WPA2PSK") + "\r",
				PREFIX + "at+Spw=" + pwd + "\r",
				RESTART };
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void startConfiguration() {
		sending = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				send();
			}
		}).start();
	}

	/** Stops sending at once; nothing more reaches the handler. */
	public void stopSend() {
		sending = false;
		DatagramSocket s = socket;
		if (s != null)
			s.close();
	}

	private void send() {
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(WAIT_MS);
			if (!sending)
				return;
			for (int i = 0; i < commands.length - 1; i++) {
				int n = 0;
				while (!sendAndWait(commands[i])) {
					if (++n == TRIES) {
						Log.e("AKeyConfiguration", "模块不再应答：" + commands[i]);
						report(555);
						return;
					}
				}
			}
			// The module may restart before its answer gets out, so the restart is sent again
			// until it is answered or the caller stops.
			while (!sendAndWait(RESTART)) {
			}
			report(666);
		} catch (IOException e) {
			// stopSend closed the socket, or the network is gone
			report(555);
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	/** Sends one command, reports it, and tells whether the module answered within WAIT_MS. */
	private boolean sendAndWait(String command) throws IOException {
		byte[] data = command.getBytes("UTF-8");
		socket.send(new DatagramPacket(data, data.length,
				InetAddress.getByName(BaseVolume.MODULE_ADDRESS), BaseVolume.MODULE_PORT));
		if (sending)
			handler.obtainMessage(111, command).sendToTarget();
		byte[] buf = new byte[256];
		try {
			socket.receive(new DatagramPacket(buf, buf.length));
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}

	private void report(int what) {
		if (sending)
			handler.sendEmptyMessage(what);
	}
}
