package com.example.smartouwei;

import static com.example.smartouwei.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.AreaAddWindowHintToast;
import com.example.smartouwei.view.SetValueAreaAddWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gicisy.aromehomes.R;
import standin.Diffuser;
import standin.DiffuserModule;

/** Adding a diffuser to the home Wi-Fi, and reaching one on its own hotspot (AP mode). */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
	private static final String A1 = "ACCF23000011", A2 = "ACCF23000012", A3 = "ACCF23000013";
	private final AppHarness app = new AppHarness();
	private final List<DiffuserModule> modules = new ArrayList<>();

	@After
	public void stop() {
		app.stop();
		for (DiffuserModule m : modules) {
			m.stop();
		}
	}

	/** A diffuser in setup mode with that MAC; the phone joins its hotspot. */
	private DiffuserModule hotspot(String mac) {
		DiffuserModule m = new DiffuserModule(mac, "A");
		modules.add(m);
		BaseVolume.MODULE_ADDRESS = "127.0.0.1";
		BaseVolume.MODULE_PORT = m.port();
		joinWifi("Aromalink_" + mac.substring(8));
		return m;
	}

	/** Smart link up to the device's restart; then the phone is back home and WaitConnectActivity waits for the device. */
	private ActivityController<WaitConnectActivity> configure(DiffuserModule[] module) {
		SmartLinkActivity link = Robolectric.buildActivity(SmartLinkActivity.class).setup().get();
		link.findViewById(R.id.tvConfig).performClick();
		assertEquals(link.getString(R.string.mima_wei_shuru),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		((EditText) link.findViewById(R.id.edPwd)).setText("secret8");
		link.findViewById(R.id.tvConfig).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ConnectDeviceWifiActivity> connect = Robolectric.buildActivity(ConnectDeviceWifiActivity.class, next).setup();
		// the user goes to the Wi-Fi settings, joins the device's hotspot and comes back
		connect.get().findViewById(R.id.tvConfig).performClick();
		connect.pause().stop();
		module[0] = hotspot(A1);
		connect.restart().resume();
		assertTrue(runUntil(() -> connect.get().isFinishing(), 8000));
		assertEquals("HomeNet", module[0].getSsid());
		assertEquals("secret8", module[0].getPassword());
		ActivityController<WaitConnectActivity> wait = buildNext(WaitConnectActivity.class);
		joinWifi("HomeNet");
		wait.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return wait;
	}

	private static boolean dialogShows(int text) {
		return ShadowDialog.getLatestDialog() instanceof AreaAddWindowHintToast && ShadowDialog.getLatestDialog().isShowing()
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString()
						.equals(RuntimeEnvironment.getApplication().getString(text));
	}

	/** Password (empty: hint first) → hotspot → MAC found, network given → home again → connected → listed, online. */
	@Test
	public void smartLinkAddsDeviceToHomeWifi() throws Exception {
		app.startDiffusers();
		DeviceListActivity list = app.startMain();
		WaitConnectActivity wait = configure(new DiffuserModule[1]).get();
		assertTrue(runUntil(() -> dialogShows(R.string.connect_success), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertTrue(wait.isFinishing());
		assertTrue(runUntil(() -> listed(list, A1) != null && listed(list, A1).getOnLine() == 1, 5000));
	}

	/** A device that never comes online ends in the failure dialog once the bar is full. */
	@Test
	public void deviceNeverOnlineFails() throws Exception {
		app.startDiffusers();
		app.startMain();
		DiffuserModule[] module = new DiffuserModule[1];
		WaitConnectActivity wait = configure(module).get();
		module[0].stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(102));
		assertTrue(dialogShows(R.string.connect_failed));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertTrue(wait.isFinishing());
	}

	/** Back on the wait screen asks first; leaving then drops the queued connect retry. */
	@Test
	public void leavingTheWaitScreenIsConfirmed() throws Exception {
		app.startDiffusers();
		app.startMain();
		DiffuserModule[] module = new DiffuserModule[1];
		ActivityController<WaitConnectActivity> wait = configure(module);
		module[0].stop();
		assertTrue(runUntil(() -> wait.get().handler.hasMessages(888), 5000)); // CONNECT_DEVICE, a second on
		wait.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wait.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(wait.get().isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertTrue(wait.get().isFinishing());
		wait.pause().stop().destroy();
		assertFalse(wait.get().handler.hasMessages(888));
	}

	/** On hotspot "Aromalink_0011", a module that gives its MAC to the first query, then answers nothing; commanded[0] turns true once an AT command reaches it. */
	private static DatagramSocket muteModule(boolean[] commanded) throws IOException {
		DatagramSocket mute = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				DatagramPacket p = new DatagramPacket(new byte[99], 99);
				mute.receive(p);
				mute.send(new DatagramPacket(A1.getBytes(), 12, p.getSocketAddress()));
				do {
					mute.receive(p);
				} while (!new String(p.getData(), 0, p.getLength()).startsWith("hlkAT"));
				commanded[0] = true;
			} catch (IOException e) {
			}
		}).start();
		joinWifi("Aromalink_0011");
		BaseVolume.MODULE_ADDRESS = "127.0.0.1";
		BaseVolume.MODULE_PORT = mute.getLocalPort();
		return mute;
	}

	/** The setup screen for "HomeNet", back from the Wi-Fi settings on the hotspot, so searching. */
	private static ActivityController<ConnectDeviceWifiActivity> searching() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConnectDeviceWifiActivity.class).putExtra("ssid", "HomeNet").putExtra("pwd", "x");
		return Robolectric.buildActivity(ConnectDeviceWifiActivity.class, i).setup().pause().resume();
	}

	/** Coming back still on the hotspot mid-configuration stops the sender and searches again; closing the screen ends the search. */
	@Test
	public void returningMidConfigurationSearchesAgain() throws Exception {
		boolean[] commanded = new boolean[1];
		DatagramSocket mute = muteModule(commanded);
		ActivityController<ConnectDeviceWifiActivity> connect = searching();
		assertTrue(runUntil(() -> commanded[0], 3000));
		connect.pause().resume();
		String failed = connect.get().getString(R.string.peizhi_shibai);
		assertFalse(runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 4000));
		connect.pause().stop().destroy();
		assertFalse(connect.get().handler.hasCallbacks(connect.get().findRunnable));
		mute.close();
	}

	/** A module that gives its MAC but then answers no command: configuration fails, the screen stays. */
	@Test
	public void silentModuleFailsConfiguration() throws Exception {
		DatagramSocket mute = muteModule(new boolean[1]);
		ActivityController<ConnectDeviceWifiActivity> connect = searching();
		String failed = connect.get().getString(R.string.peizhi_shibai);
		assertTrue(runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 6000));
		assertFalse(connect.get().isFinishing());
		mute.close();
	}

	/** On the hotspot the device is found and its password read: "42424242", the stored one, or the one the user types, opens the control screen in AP mode. */
	@Test
	public void apModeChecksDevicePassword() throws Exception {
		Diffuser[] d = app.startDiffusers(A1 + ":A", A2 + ":A", A3 + ":A");
		d[1].setPassword("01020304");
		d[2].setPassword("01020304");
		storeDevice(A2);
		ContentValues pwd = new ContentValues();
		pwd.put("pwd", "1234");
		DeviceInfoDao dao = new DeviceInfoDao(RuntimeEnvironment.getApplication());
		dao.updateDataByDeviceMac(pwd, A2, ControlService.userEmail);
		dao.closeDb();
		app.startMain();
		Intent apControl = null;
		for (int i = 0; i < 3; i++) {
			hotspot(i == 0 ? A1 : i == 1 ? A2 : A3);
			ConnectDeviceWifiForAPActivity find = Robolectric.buildActivity(ConnectDeviceWifiForAPActivity.class).setup().get();
			assertTrue(runUntil(() -> find.isFinishing(), 5000));
			WaitConnectForAPActivity wait = startNext(WaitConnectForAPActivity.class);
			if (i == 2) {
				assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof SetValueAreaAddWindow, 5000));
				enter("9999");
				assertEquals(wait.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
				assertTrue(runUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 2000));
				enter("1234");
			}
			assertTrue(runUntil(() -> wait.isFinishing(), 5000));
			DeviceControlActivity control = startNext(DeviceControlActivity.class);
			assertEquals(d[i].getName() + "(AP)", ((TextView) control.findViewById(R.id.tvName)).getText().toString());
			apControl = control.getIntent();
		}

		// On a hotspot where nothing answers, leaving the search or the control screen ends the search.
		for (Diffuser one : d) {
			one.stop();
		}
		DatagramSocket mute = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		BaseVolume.MODULE_PORT = mute.getLocalPort();
		ActivityController<ConnectDeviceWifiForAPActivity> find = Robolectric.buildActivity(ConnectDeviceWifiForAPActivity.class).setup();
		ActivityController<DeviceControlActivity> control = Robolectric.buildActivity(DeviceControlActivity.class, apControl).setup().pause().resume();
		assertTrue(control.get().findHandler.hasMessages(111)); // FIND_DEVICE
		find.pause().stop().destroy();
		control.pause().stop().destroy();
		assertFalse(find.get().handler.hasCallbacks(find.get().findRunnable));
		assertFalse(control.get().findHandler.hasMessages(111));
		mute.close();
	}
}
