/*
 * Round-trip tests of the device protocol. Each test builds a command with CreateControlDevice and
 * checks its framing and check byte. It then wraps the sent payload as the device's reply, feeds
 * that to DataAnalysisHelper and compares the parsed DeviceState with what was sent. answer()
 * stores the parsed state in the shared field, so each assertion reads the state from the latest
 * reply. The last test scans the source tree for literal frames and verifies each one's check.
 */
package com.callatix.smasterFitment.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.callatix.smasterFitment.utl.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gicisy.aromehomes.R;

/** CreateControlDevice's frames, answered by a device that sends back what it was given, read by DataAnalysisHelper. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final DeviceInfoCache device = new DeviceInfoCache();
	private DeviceState state;

	/** Checks the frame's shape and check byte, and returns its body. */
	private static String body(String frame) {
		// A frame is a fixed prefix, a two-character check, a body and a fixed suffix. The check
		// covers the body alone, and any mismatch fails with the whole frame as the message.
		assertTrue(frame, frame.startsWith("a5aaac") && frame.endsWith("c5ccca"));
		// Characters 0 to 5 are the prefix and 6 to 7 are the check, so the body runs from 8 up to
		// 6 characters before the end.
		String body = frame.substring(8, frame.length() - 6);
		assertEquals(frame, NetworkUtils.getXORCheck(body), frame.substring(6, 8));
		return body;
	}

	/** Parses the device's "52" answer to command key carrying this payload. */
	private void answer(String key, String payload) {
		// The reply body is "52", then the command key, then the payload. It is framed the same
		// way as the app's frames, with the check computed over that body.
		String reply = "52" + key + payload;
		new DataAnalysisHelper("mac", context).startDataAnalysis(
				"a5aaac" + NetworkUtils.getXORCheck(reply) + reply + "c5ccca",
				new DataAnalysisHelper.UpdateStateListener() {
					@Override
					public void onStartUpdateState(String data, DeviceState deviceState) {
						// The assertions come right after answer() returns, so they rely on this
						// callback having run by then; only the last state is kept.
						state = deviceState;
					}
				});
	}

	/** A five-slot device's answer to a read of what was written: its second byte says five ("1f"); a write carries "03" either way. */
	private static String five(String payload) {
		// Only characters 2 to 3 change: "7f03..." becomes "7f1f...".
		return payload.substring(0, 2) + "1f" + payload.substring(4);
	}

	private String sent(String frame, String command) {
		String body = body(frame);
		// The first two bytes of the body are the command, for example "5705" for the work-time
		// write; the rest is returned as the payload.
		assertEquals(command, body.substring(0, 4));
		return body.substring(4);
	}

	@Test
	public void clockReadsBackOnTwelveHourDial() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2031, Calendar.MARCH, 8, 14, 5, 30); // a Saturday
		// Pinning the system clock makes setNowTime encode this moment, so 14:05 reads back as
		// 02:05 PM.
		SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
		String clock = sent(CreateControlDevice.setNowTime(context), "5702");
		String shown = "2031/03/08 " + context.getString(R.string.xingqi_6) + " 02:05 PM";
		answer("02", clock);
		assertEquals(shown, state.getNowTime(context));
		// Seconds travel in the frame and come back as a two-digit string.
		assertEquals("30", state.getStrSecond());
		answer("0a", clock + "0105020101000a0005"); // the full read starts with the same clock
		assertEquals(shown, state.getNowTime(context));
	}

	@Test
	public void nameAndPasswordReadBack() {
		// Prefixing "42" to the sent payload reads back as type B, and "41" below as type A. The
		// name must survive Chinese and accented characters as well as the empty string.
		answer("01", "42" + sent(CreateControlDevice.setDeviceName("客厅 é", "42424242"), "5701"));
		assertEquals("客厅 é", state.getStrName());
		assertEquals("42424242", state.getStrPwd());
		assertEquals("B", state.getStrType());

		answer("01", "41" + sent(CreateControlDevice.setDeviceName("", "1234"), "5701"));
		assertEquals("", state.getStrName());
		assertEquals("1234", state.getStrPwd());
		assertEquals("A", state.getStrType());
	}

	@Test
	public void workTimeTwoSlotsReadBack() {
		String payload = sent(CreateControlDevice.setWorkTime(device, "1000001",
				"08:30 AM", "05:05 PM", true, "09:00 PM", "11:45 PM", false), "5705");
		assertEquals("41", payload.substring(0, 2)); // Monday is bit 0, Sunday bit 6
		answer("05", payload);
		assertFalse(state.isFiveData());
		// Times are sent in upper case but come back with a lower-case am or pm.
		assertEquals("08:30 am|05:05 pm|true|09:00 pm|11:45 pm|false", state.getStrWorkTimeOneStart() + "|"
				+ state.getStrWorkTimeOneEnd() + "|" + state.isOneAction() + "|" + state.getStrWorkTimeTwoStart()
				+ "|" + state.getStrWorkTimeTwoEnd() + "|" + state.isTwoAction());
		// midnight and noon on the 12-hour dial are hours 0 and 12
		assertEquals("001e0c05", sent(CreateControlDevice.setWorkTime(device, "1000001",
				"12:30 AM", "12:05 PM", true, "09:00 PM", "11:45 PM", false), "5705").substring(4, 12));
	}

	@Test
	public void workTimeFiveSlotsReadBack() {
		// Only slots four and five are checked, and they are parsed because five() marks the reply
		// as five-slot.
		answer("05", five(sent(CreateControlDevice.setWorkTimeFive(device, "0000001",
				"01:00 AM", "02:00 AM", false, "03:00 AM", "04:00 AM", false, "05:00 AM", "06:00 AM", false,
				"07:00 AM", "08:00 AM", true, "10:15 PM", "11:59 PM", true), "5705")));
		assertTrue(state.isFiveData());
		assertEquals("07:00 am|08:00 am|true|10:15 pm|11:59 pm|true", state.getStrWorkTimeFourStart() + "|"
				+ state.getStrWorkTimeFourEnd() + "|" + state.isFourAction() + "|" + state.getStrWorkTimeFiveStart()
				+ "|" + state.getStrWorkTimeFiveEnd() + "|" + state.isFiveAction());
		// Characters 44 to 52 hold the last slot's start and end: 12:00 AM gives hour 00 minute
		// 00, and 12:59 PM gives hour 0c (12) minute 3b (59).
		assertEquals("00000c3b", sent(CreateControlDevice.setWorkTimeFive(device, "0000001",
				"01:00 AM", "02:00 AM", false, "03:00 AM", "04:00 AM", false, "05:00 AM", "06:00 AM", false,
				"07:00 AM", "08:00 AM", true, "12:00 AM", "12:59 PM", true), "5705").substring(44, 52));
	}

	@Test
	public void frequenciesReadBack() {
		String payload = sent(CreateControlDevice.setWorkPinLv(device, "1111111", "300", "60", "5", "4095"), "5706");
		// "1111111" sets all seven day bits, which is 7f.
		assertEquals("7f", payload.substring(0, 2));
		answer("06", payload);
		assertFalse(state.isFiveData());
		assertEquals("300 60 5 4095", state.getStrPinLvOneWorkTime() + " " + state.getStrPinLvOnePauseTime()
				+ " " + state.getStrPinLvTwoWorkTime() + " " + state.getStrPinLvTwoPauseTime());

		answer("06", five(sent(CreateControlDevice.setWorkPinLvFive(device, "0100000",
				"1", "2", "3", "4", "5", "6", "7", "8", "900", "10"), "5706")));
		assertTrue(state.isFiveData());
		assertEquals("3 4 900 10", state.getStrPinLvTwoWorkTime() + " " + state.getStrPinLvTwoPauseTime()
				+ " " + state.getStrPinLvFiveWorkTime() + " " + state.getStrPinLvFivePauseTime());
	}

	@Test
	public void concentrationReadsBack() {
		answer("07", sent(CreateControlDevice.setNongLevel(2), "5707"));
		assertEquals(context.getString(R.string.nong_b), state.getStrNong(context));
	}

	/** Every frame written out in the app's code carries the right check byte. */
	@Test
	public void literalFramesCarryTheirCheck() throws Exception {
		// Hex runs in either case between the two markers count. body() fails the test on the
		// first frame whose check does not match.
		Pattern frame = Pattern.compile("a5aaac[0-9a-fA-F]*c5ccca");
		int count = 0;
		// These paths are relative to the working directory, so the test has to run from the
		// module root to find the sources.
		for (String dir : new String[] { "src/main/java/com/example", "src/main/java/com/callatix" }) {
			for (File file : Files.walk(new File(dir).toPath()).map(p -> p.toFile()).filter(File::isFile)
					.toArray(File[]::new)) {
				Matcher m = frame.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
				while (m.find()) {
					body(m.group());
					count++;
				}
			}
		}
		// The lower bound makes the test fail if the paths or the pattern stop finding frames,
		// instead of passing with none checked.
		assertTrue("frames found: " + count, count >= 28);
	}
}
