/*
 * Covers both directions of device QR codes. The share test opens ShareDeviceActivity from a
 * device's menu, reads the pixels of the shown bitmap and decodes them with ZXing to compare the
 * text with fields of the listed device. scan drives CaptureActivity by feeding its camera preview
 * frames: an all-white frame first, which must not end the scan, then optionally a frame with a QR
 * code drawn into it, after which the activity must finish and return exactly that text. The scan
 * test checks how the list reacts to a missing result, a new device, a known MAC and a code with a
 * foreign prefix.
 */
package com.example.smartouwei;

import static com.example.smartouwei.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import gicisy.aromehomes.R;

/** Sharing a device as a QR code and adding one by scanning it. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
	private static final String A1 = "ACCF23000001", B1 = "ACCF23000002";
	private final AppHarness app = new AppHarness();

	@After
	public void stop() {
		app.stop();
	}

	/** The list menu's "share by QR code" shows the device's name and a code that reads back as gicisky_MAC_type_id. */
	@Test
	public void shareShowsDeviceAsQrCode() throws Exception {
		app.startDiffusers(A1 + ":A");
		storeDevice(A1);
		DeviceListActivity list = app.startMain();
		// The device must be online before its menu is opened.
		assertTrue(runUntil(() -> listed(list, A1).getOnLine() == 1, 10000));
		clickDevice(list, A1, true);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llMenu)).getChildAt(2).performClick();
		// The third entry of the device's menu opens the share screen.
		ShareDeviceActivity share = startNext(ShareDeviceActivity.class);
		DeviceInfoCache d = listed(list, A1);
		assertEquals(d.getName(), ((TextView) share.findViewById(R.id.tvName)).getText().toString());
		Bitmap b = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap();
		// RGBLuminanceSource takes packed ARGB ints, so the bitmap is copied out row by row.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The binarizer turns the image into black and white modules; decode throws if no code is
		// found, which fails the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("gicisky_" + A1 + "_" + d.getDeviceType() + "_" + d.getXDevice().getDeviceId(), text);
		share.findViewById(R.id.llBack).performClick();
		assertTrue(share.isFinishing());
	}

	/** Opens the scanner from the list and hands its camera a blank preview frame, then one showing text (null: none). */
	private static CaptureActivity scan(DeviceListActivity list, String text) throws Exception {
		list.findViewById(R.id.imgQrcode).performClick();
		Intent next = shadowOf(list.getApplication()).getNextStartedActivity();
		// The list only fires an intent, so its target class is checked before the test builds
		// that activity from it.
		assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, next).setup();
		CaptureActivity capture = c.get();
		// The scanner keeps its camera in a private field, read here by reflection to reach
		// Robolectric's camera shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// Sized as a 640x480 YUV 4:2:0 frame: 307200 luminance bytes followed by 153600 colour
		// bytes, 460800 in all.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Luminance 255 everywhere makes a plain white frame with nothing to decode.
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());
		if (text != null) {
			// Drawn at 300x300 so it fits inside the 640x480 picture.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					// Writes only luminance bytes, dark modules as 0; the offsets centre the code,
					// (640 - 300) / 2 = 170 across and (480 - 300) / 2 = 90 down.
					frame[(y + 90) * 640 + x + 170] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
			shadowOf(camera).invokePreviewCallback(frame);
			assertTrue(capture.isFinishing());
			// A decoded frame finishes the scanner with RESULT_OK and the text under the result
			// extra.
			assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
			assertEquals(text, shadowOf(capture).getResultIntent().getStringExtra("result"));
		}
		capture.onBackPressed();
		c.pause().stop().destroy();
		// Backing out and tearing down must release the camera.
		assertTrue(shadowOf(camera).isReleased());
		runUntil(() -> true, 0);
		return capture;
	}

	/** A scanned device code adds the device to "Other" and connects it; back without a code, a known MAC or a foreign code add nothing. */
	@Test
	public void scanAddsDeviceToOtherAndConnects() throws Exception {
		app.startDiffusers(A1 + ":A", B1 + ":B");
		storeDevice(A1);
		DeviceListActivity list = app.startMain();
		// Backing out without a code leaves no result intent.
		assertNull(shadowOf(scan(list, null)).getResultIntent());

		scan(list, "gicisky_" + B1 + "_B_2");
		assertTrue(runUntil(() -> listed(list, B1) != null && listed(list, B1).getOnLine() == 1, 5000));
		// B1 lands in section 0, the list's only section with no user groups, whose title is
		// Other.
		assertNotNull(groups(list).get(0).getDeviceByMac(B1));
		assertEquals(list.getString(R.string.qita_fenzu), ((TextView) groups(list).get(0).findViewById(R.id.tvGroupName)).getText().toString());

		scan(list, "gicisky_" + A1 + "_A_1");
		// A MAC already stored is refused with the device-exists toast.
		assertEquals(list.getString(R.string.shebei_yicunzai), ShadowToast.getTextOfLatestToast());
		scan(list, "other_" + A1 + "_A_1");
		// Text without the gicisky prefix is refused with the code-error toast.
		assertEquals(list.getString(R.string.erweima_youwu), ShadowToast.getTextOfLatestToast());
	}
}
