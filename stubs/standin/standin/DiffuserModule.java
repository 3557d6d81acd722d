// Stand-in for the Wi-Fi module of a diffuser in setup mode (no real device here). Its hotspot is
// a loopback UDP port (BaseVolume.MODULE_ADDRESS/MODULE_PORT point at it): it answers
// FindDeviceMacIp's query "hlkATat+Mac=?\r" with its MAC, and each AT command AKeyConfiguration
// sends ("hlkATat+<name>=<value>\r": WM mode, Sssid network name, Sam encryption, Spw key, Rb
// restart) with "ok", keeping the network name and key it is given. On the restart it leaves
// setup mode: its hotspot goes silent and the diffuser joins the network, i.e. a Diffuser with the
// same MAC starts answering on the LAN, and its address is added to BaseVolume.SCAN_ADDRESSES.
package standin;

import com.callatix.smasterFitment.utl.BaseVolume;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DiffuserModule {
	private final String mac;
	private final String type;
	private final DatagramSocket socket;
	private volatile String ssid;
	private volatile String password;
	private volatile Diffuser diffuser;

	/** A module in setup mode on a free loopback port; type is the diffuser's ("A" or "B"). */
	public DiffuserModule(String mac, String type) {
		this.mac = mac;
		this.type = type;
		try {
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1500];
			while (!socket.isClosed()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(p);
				} catch (IOException e) {
					return;
				}
				handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress());
			}
		}, "module-" + mac);
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The network name given, null before. */
	public String getSsid() {
		return ssid;
	}

	/** The key given, null before. */
	public String getPassword() {
		return password;
	}

	/** Switches it off: setup mode and, if it joined, the LAN side. */
	public void stop() {
		socket.close();
		if (diffuser != null) {
			diffuser.stop();
		}
	}

	private void handle(String text, SocketAddress from) {
		if (text.equals("hlkATat+Mac=?\r")) {
			send(mac, from);
			return;
		}
		if (!text.startsWith("hlkATat+") || !text.endsWith("\r") || text.indexOf('=') < 0) {
			return;
		}
		String name = text.substring(8, text.indexOf('='));
		String value = text.substring(text.indexOf('=') + 1, text.length() - 1);
		if (name.equals("Sssid")) {
			ssid = value;
		} else if (name.equals("Spw")) {
			password = value;
		} else if (!name.equals("WM") && !name.equals("Sam") && !name.equals("Rb")) {
			return;
		}
		send("ok", from);
		if (name.equals("Rb")) {
			restart();
		}
	}

	private synchronized void restart() {
		if (diffuser != null) {
			return;
		}
		socket.close();
		diffuser = new Diffuser(mac, type).start();
		synchronized (BaseVolume.class) {
			String[] a = Arrays.copyOf(BaseVolume.SCAN_ADDRESSES, BaseVolume.SCAN_ADDRESSES.length + 1);
			a[a.length - 1] = "127.0.0.1:" + diffuser.port();
			BaseVolume.SCAN_ADDRESSES = a;
		}
	}

	private void send(String text, SocketAddress to) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			// the phone has gone; a module does not care
		}
	}
}
