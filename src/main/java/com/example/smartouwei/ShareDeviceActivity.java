/*
 * Shows a device's name and draws its share code as a square QR bitmap. The device comes from the
 * intent's "DEVICE" extra. The text is built from the device's MAC, type and device ID, then
 * encoded with ZXing and turned into black and white pixels. The back row closes the screen.
 */
package com.example.smartouwei;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smartouwei.base.BaseActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import gicisy.aromehomes.R;

/**
 * 二维码分享：把设备画成二维码，另一部手机用"扫一扫"(CaptureActivity)读回。
 * 内容为 gicisky_<MAC>_<设备类型>_<设备ID>，与 DeviceListActivity 解析的四段一致。
 */
public class ShareDeviceActivity extends BaseActivity {
	private ImageView m_imgQrCode;
	private TextView m_tvName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_device);
		m_imgQrCode = (ImageView) findViewById(R.id.imgQrCode);
		m_tvName = (TextView) findViewById(R.id.tvName);

		// The extra and its XDevice are used without null checks, so callers must put a complete
		// DeviceInfoCache under "DEVICE".
		DeviceInfoCache device = (DeviceInfoCache) getIntent().getSerializableExtra("DEVICE");
		m_tvName.setText(device.getName());
		String strCode = "gicisky_" + device.getMac() + "_" + device.getDeviceType() + "_"
				+ device.getXDevice().getDeviceId();
		// Converts 240 dp to pixels; at density 3.0 the code is 720 by 720 pixels.
		int iSize = (int) (240 * getResources().getDisplayMetrics().density);
		try {
			m_imgQrCode.setImageBitmap(createQrCode(strCode, iSize));
		} catch (WriterException e) {
			e.printStackTrace();
		}

		//返回
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Bitmap createQrCode(String strText, int iSize) throws WriterException {
		// ZXing can return a matrix larger than requested, so the bitmap is sized from the matrix
		// and not from iSize.
		BitMatrix matrix = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, iSize, iSize);
		int iWidth = matrix.getWidth();
		int iHeight = matrix.getHeight();
		int[] pixels = new int[iWidth * iHeight];
		for (int y = 0; y < iHeight; y++) {
			for (int x = 0; x < iWidth; x++) {
				// Row-major indexing: with width 720, point (5, 2) lands at 2 * 720 + 5 = 1445.
				pixels[y * iWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, iWidth, iHeight, Bitmap.Config.ARGB_8888);
	}
}
