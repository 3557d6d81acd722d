package com.example.smartouwei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatix.smasterFitment.utl.BaseVolume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import standin.Diffuser;
import standin.DiffuserModule;
import standin.LocationServer;

/**
 * The start: runs the app under Robolectric as Android would, with the stand-ins on loopback.
 * It starts the manifest's launcher activity and then every activity and service the app asks
 * for, runs the looper a few seconds, writes a PNG of the screen on top and prints its texts.
 * It does the host's part only: no clicks. Run alone: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The stand-ins: two diffusers on the LAN, one in setup mode on its hotspot, the cloud.
		Diffuser a = new Diffuser("ACCF23000001", "A").start();
		Diffuser b = new Diffuser("ACCF23000002", "B").start();
		DiffuserModule module = new DiffuserModule("ACCF23000003", "A");
		LocationServer cloud = new LocationServer(0);
		Map<String, String> city = new HashMap<String, String>();
		city.put("country", "中国");
		city.put("province", "广东省");
		city.put("city", "深圳市");
		cloud.put(BaseVolume.PRODUCTID, 0x000001, city);
		BaseVolume.SCAN_ADDRESSES = new String[] { "127.0.0.1:" + a.port(), "127.0.0.1:" + b.port() };
		BaseVolume.MODULE_ADDRESS = "127.0.0.1";
		BaseVolume.MODULE_PORT = module.port();
		BaseVolume.UDP_SERVER_PORT = 0;
		BaseVolume.CLOUD_URL = cloud.url();
		AppHarness.joinWifi("HomeNet");

		// A bound service answers with the binder of its onBind, as Android's would.
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.onBind(null));
		}
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity top = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			AppHarness.runUntil(() -> false, 100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 0);
			}
		}

		// The screen on top: the activity, with a dialog it shows drawn over it, dimmed behind.
		View screen = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(150, 0, 0, 0));
			canvas.translate((bitmap.getWidth() - screen.getWidth()) / 2f, (bitmap.getHeight() - screen.getHeight()) / 2f);
			screen.draw(canvas);
		}
		File png = new File("target/aroma-start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen on top: " + top.getClass().getSimpleName() + (screen != top.getWindow().getDecorView() ? " with a dialog" : ""));
		System.out.println("Picture: " + png);
		System.out.println("Texts shown:");
		printTexts(screen);

		a.stop();
		b.stop();
		module.stop();
		cloud.stop();
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
