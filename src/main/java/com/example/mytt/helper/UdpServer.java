package com.example.mytt.helper;

import android.os.Handler;
import android.util.Log;

import com.callatix.smasterFitment.utl.BaseVolume;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * Listens on BaseVolume.UDP_SERVER_PORT while alive and hands each datagram received to the
 * handler as what=-654123, obj = its text, arg1 = the listener type.
 */
public class UdpServer implements Runnable {
	private final Handler handler;
	private int listenerType;
	private volatile boolean udpLife = true;
	private volatile boolean lifeMsg = false;

	public UdpServer(Handler handler) {
		this.handler = handler;
	}

	public void setListenerType(int type) {
		listenerType = type;
	}

	/** false ends the loop within half a second. */
	public void setUdpLife(boolean life) {
		udpLife = life;
	}

	/** true while the loop runs. */
	public boolean getLifeMsg() {
		return lifeMsg;
	}

	@Override
	public void run() {
		lifeMsg = true;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(BaseVolume.UDP_SERVER_PORT);
			socket.setSoTimeout(500);
			byte[] buf = new byte[1024];
			while (udpLife) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				}
				handler.obtainMessage(-654123, listenerType, 0,
						new String(buf, 0, packet.getLength(), "UTF-8")).sendToTarget();
			}
		} catch (IOException e) {
			Log.e("UdpServer", "UDP监听结束：" + e);
		} finally {
			if (socket != null)
				socket.close();
			lifeMsg = false;
		}
	}
}
