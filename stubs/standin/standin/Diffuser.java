// Stand-in for a Wi-Fi aroma diffuser on the local network (no real device here). It answers on a
// loopback UDP port: the XlinkAgent replacement's text requests (SCAN, CONNECT, PROBE, SUBSCRIBE)
// and the app's hex frames "a5aaac" + xor(body) + body + "c5ccca", laid out as CreateControlDevice
// builds them and DataAnalysisHelper, DeviceListActivity and the control screens parse them:
// a "52 xx" read is answered "52 xx" + state, a "57 xx" write is applied and answered
// "57 xx 41434b" ("ACK"; "4e414b" "NAK" when refused) and then pushed as "53 xx" + new value to
// every subscriber.
package standin;

import com.callatix.smasterFitment.utl.BaseVolume;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Diffuser {
	private static final byte[] ACK = { 0x41, 0x43, 0x4b };
	private static final byte[] NAK = { 0x4e, 0x41, 0x4b };

	private final String mac;
	private final int deviceId;
	/** "A": two work-time slots and frequency pairs a weekday; "B": five. */
	private final String type;
	private final int slotCount;
	private String name;
	private byte[] password = { 0x2a, 0x2a, 0x2a, 0x2a };
	private LocalDateTime clockSet = LocalDateTime.now();
	private long clockSetAt = System.nanoTime();
	private boolean ion;
	private int oil = 80;
	private int concentration = 2;
	private boolean power = true;
	/** [weekday 1 (Monday) .. 7][slot][start hour, start minute, end hour, end minute, on]. */
	private final int[][][] slots;
	/** [weekday 1 .. 7][pair][work seconds, pause seconds]. */
	private final int[][][] frequencies;

	private DatagramSocket socket;
	private final Set<SocketAddress> subscribers = ConcurrentHashMap.newKeySet();

	public Diffuser(String mac, String type) {
		this(mac, type, "Aroma " + mac.substring(mac.length() - 4));
	}

	public Diffuser(String mac, String type, String name) {
		this.mac = mac;
		this.type = type;
		this.name = name;
		this.deviceId = Integer.parseInt(mac.substring(mac.length() - 6), 16);
		slotCount = type.equals("A") ? 2 : 5;
		slots = new int[8][slotCount][];
		frequencies = new int[8][slotCount][];
		for (int day = 1; day <= 7; day++) {
			for (int i = 0; i < slotCount; i++) {
				slots[day][i] = i == 0 ? new int[] { 8, 0, 12, 0, 1 } : i == 1 ? new int[] { 14, 0, 18, 0, 1 } : new int[5];
				frequencies[day][i] = i == 0 ? new int[] { 30, 60 } : new int[] { 20, 40 };
			}
		}
	}

	/** Starts answering on a free loopback port. */
	public synchronized Diffuser start() {
		try {
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final DatagramSocket s = socket;
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1500];
			while (!s.isClosed()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					s.receive(p);
				} catch (IOException e) {
					return;
				}
				handle(Arrays.copyOf(p.getData(), p.getLength()), p.getSocketAddress());
			}
		}, "diffuser-" + mac);
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** Stops answering, like a device that is switched off. */
	public synchronized void stop() {
		if (socket != null) {
			socket.close();
		}
		subscribers.clear();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Sets the 4-byte password (8 hex digits, e.g. "01020304") and pushes it to subscribers. */
	public synchronized void setPassword(String hex) {
		for (int i = 0; i < 4; i++) {
			password[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		push(0x01, pwdAndName());
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized boolean isPower() {
		return power;
	}

	public synchronized boolean isIon() {
		return ion;
	}

	public synchronized int getConcentration() {
		return concentration;
	}

	/** The work-time slots of a weekday (1 = Monday), each {start h, start m, end h, end m, on}. */
	public synchronized int[][] getSlots(int day) {
		return slots[day];
	}

	/** The frequency pairs of a weekday (1 = Monday), each {work s, pause s}. */
	public synchronized int[][] getFrequencies(int day) {
		return frequencies[day];
	}

	private synchronized void handle(byte[] data, SocketAddress from) {
		if (data.length > 0 && data[0] == (byte) 0xa5) {
			frame(data, from);
			return;
		}
		String[] m = new String(data, StandardCharsets.UTF_8).trim().split(" ");
		if (m[0].equals("SCAN") && m.length == 2 && m[1].equals(BaseVolume.PRODUCTID)) {
			send(("HERE " + m[1] + " " + mac + " " + deviceId).getBytes(StandardCharsets.UTF_8), from);
		} else if (m.length >= 2 && m[1].equalsIgnoreCase(mac)) {
			if (m[0].equals("CONNECT")) {
				send(("CONNECTED " + mac).getBytes(StandardCharsets.UTF_8), from);
			} else if (m[0].equals("PROBE")) {
				send(("ALIVE " + mac).getBytes(StandardCharsets.UTF_8), from);
			} else if (m[0].equals("SUBSCRIBE")) {
				subscribers.add(from);
				send(("SUBSCRIBED " + mac).getBytes(StandardCharsets.UTF_8), from);
			}
		}
	}

	private void frame(byte[] f, SocketAddress from) {
		int n = f.length;
		if (n < 9 || f[1] != (byte) 0xaa || f[2] != (byte) 0xac || f[n - 3] != (byte) 0xc5 || f[n - 2] != (byte) 0xcc || f[n - 1] != (byte) 0xca) {
			return;
		}
		byte[] body = Arrays.copyOfRange(f, 4, n - 3);
		boolean checked = xor(body) == f[3];
		int command = body[0] & 0xff;
		int key = body[1] & 0xff;
		byte[] payload = Arrays.copyOfRange(body, 2, body.length);
		if (command == 0x52 && checked) {
			byte[] state = read(key, payload);
			if (state != null) {
				send(frameOf(0x52, key, state), from);
			}
		} else if (command == 0x57) {
			boolean done = checked && write(key, payload);
			send(frameOf(0x57, key, done ? ACK : NAK), from);
			if (!done) {
				return;
			}
			if (key == 0x05 || key == 0x06) {
				for (int day = 1; day <= 7; day++) {
					if ((payload[0] >> (day - 1) & 1) == 1) {
						push(key, read(key, new byte[] { (byte) day, 0x03 }));
					}
				}
			} else {
				push(key, key == 0x01 ? pwdAndName() : read(key, payload));
			}
		}
	}

	/** The state a "52 key" read answers with; null for a read this device does not know. */
	private byte[] read(int key, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] slot = slots[today()][0];
		int[] pair = frequencies[today()][0];
		switch (key) {
		case 0x01:
			out.write(type.charAt(0));
			out.writeBytes(password);
			out.writeBytes(name.getBytes(StandardCharsets.UTF_8));
			break;
		case 0x02:
			out.writeBytes(clock());
			break;
		case 0x03:
			out.write(ion ? 1 : 0);
			break;
		case 0x04:
			out.write(oil);
			break;
		case 0x05:
		case 0x06:
			// payload: weekday (0 or 7 = Sunday), "03"
			int day = payload.length == 2 ? (payload[0] == 0 ? 7 : payload[0]) : -1;
			if (day < 1 || day > 7) {
				return null;
			}
			out.write(payload[0]);
			out.write(slotCount == 2 ? 0x03 : 0x1f);
			for (int i = 0; i < slotCount; i++) {
				if (key == 0x05) {
					for (int v : slots[day][i]) {
						out.write(v);
					}
				} else {
					two(out, frequencies[day][i][0]);
					two(out, frequencies[day][i][1]);
				}
			}
			break;
		case 0x07:
			out.write(concentration);
			break;
		case 0x08:
			out.write(power ? 1 : 0);
			break;
		case 0x09:
		case 0x0a:
			if (key == 0x0a) {
				out.writeBytes(clock());
				out.write(ion ? 1 : 0);
				out.write(oil);
				out.write(concentration);
				out.write(power ? 1 : 0);
			}
			// work state: 0 waiting (off), 1 working; then the times of today's first slot and pair
			out.write(power ? 1 : 0);
			two(out, pair[0]);
			two(out, pair[1]);
			for (int i = 0; i < 4; i++) {
				out.write(slot[i]);
			}
			break;
		default:
			return null;
		}
		return out.toByteArray();
	}

	/** Applies a "57 key" write; false when the device refuses it. */
	private boolean write(int key, byte[] p) {
		switch (key) {
		case 0x01:
			if (p.length < 4 || !Arrays.equals(Arrays.copyOf(p, 4), password)) {
				return false;
			}
			name = new String(p, 4, p.length - 4, StandardCharsets.UTF_8);
			return true;
		case 0x02:
			if (p.length != 8) {
				return false;
			}
			try {
				clockSet = LocalDateTime.of(((p[0] & 0xff) << 8) | (p[1] & 0xff), p[2], p[3], p[4], p[5], p[6]);
			} catch (DateTimeException e) {
				return false;
			}
			clockSetAt = System.nanoTime();
			return true;
		case 0x03:
			if (p.length != 1) {
				return false;
			}
			ion = p[0] == 1;
			return true;
		case 0x05:
		case 0x06:
			// payload: weekday mask (bit 0 = Monday), "03", then 5 bytes a slot or 4 bytes a pair
			int size = key == 0x05 ? 5 : 4;
			if (p.length != 2 + slotCount * size) {
				return false;
			}
			for (int day = 1; day <= 7; day++) {
				if ((p[0] >> (day - 1) & 1) == 0) {
					continue;
				}
				for (int i = 0; i < slotCount; i++) {
					int at = 2 + i * size;
					if (key == 0x05) {
						int[] s = new int[5];
						for (int j = 0; j < 5; j++) {
							s[j] = p[at + j] & 0xff;
						}
						slots[day][i] = s;
					} else {
						frequencies[day][i] = new int[] { ((p[at] & 0xff) << 8) | (p[at + 1] & 0xff), ((p[at + 2] & 0xff) << 8) | (p[at + 3] & 0xff) };
					}
				}
			}
			return true;
		case 0x07:
			if (p.length != 1 || p[0] < 1 || p[0] > 3) {
				return false;
			}
			concentration = p[0];
			return true;
		case 0x08:
			if (p.length != 1) {
				return false;
			}
			power = p[0] != 0;
			return true;
		default:
			return false;
		}
	}

	private LocalDateTime now() {
		return clockSet.plusNanos(System.nanoTime() - clockSetAt);
	}

	private int today() {
		return now().getDayOfWeek().getValue();
	}

	/** Year (2 bytes), month, day, hour, minute, second, weekday (1 = Monday .. 7 = Sunday). */
	private byte[] clock() {
		LocalDateTime t = now();
		return new byte[] { (byte) (t.getYear() >> 8), (byte) t.getYear(), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(),
				(byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond(), (byte) t.getDayOfWeek().getValue() };
	}

	private byte[] pwdAndName() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(password);
		out.writeBytes(name.getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private void push(int key, byte[] value) {
		for (SocketAddress s : subscribers) {
			send(frameOf(0x53, key, value), s);
		}
	}

	private static void two(ByteArrayOutputStream out, int v) {
		out.write(v >> 8);
		out.write(v);
	}

	private static byte xor(byte[] body) {
		byte x = 0;
		for (byte b : body) {
			x ^= b;
		}
		return x;
	}

	private static byte[] frameOf(int type, int key, byte[] payload) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(type);
		body.write(key);
		body.writeBytes(payload);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0xa5, (byte) 0xaa, (byte) 0xac, xor(body.toByteArray()) });
		out.writeBytes(body.toByteArray());
		out.writeBytes(new byte[] { (byte) 0xc5, (byte) 0xcc, (byte) 0xca });
		return out.toByteArray();
	}

	private void send(byte[] data, SocketAddress to) {
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			// the phone is gone; nothing to answer
		}
	}
}
