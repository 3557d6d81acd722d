package com.example.mytt.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.callatix.smasterFitment.utl.BaseVolume;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks the Wi-Fi module of a diffuser in setup mode, reached on its own hotspot, for its MAC
 * address. The module answers with the MAC from its own address, which is taken as its IP.
 */
public class FindDeviceMacIp {
	/** The query the module answers with its MAC address. */
	private static final String FIND_COMMAND = "hlkATat+Mac=?\r";

	/**
	 * Sends one query from a background thread and waits up to a second for the answer. On an
	 * answer the handler gets what=-123654 with a Bundle of "DEVIEC_MAC" and "DEVIEC_IP".
	 */
	public void startFindCommand(Context context, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setSoTimeout(1000);
					byte[] data = FIND_COMMAND.getBytes("UTF-8");
					socket.send(new DatagramPacket(data, data.length,
							InetAddress.getByName(BaseVolume.MODULE_ADDRESS), BaseVolume.MODULE_PORT));
					byte[] buf = new byte[256];
					DatagramPacket reply = new DatagramPacket(buf, buf.length);
					socket.receive(reply);
					Bundle bundle = new Bundle();
					bundle.putString("DEVIEC_MAC", new String(buf, 0, reply.getLength(), "UTF-8").trim());
					bundle.putString("DEVIEC_IP", reply.getAddress().getHostAddress());
					handler.obtainMessage(-123654, bundle).sendToTarget();
				} catch (IOException e) {
					Log.e("FindDeviceMacIp", "模块没有应答：" + e);
				} finally {
					if (socket != null)
						socket.close();
				}
			}
		}).start();
	}
}
