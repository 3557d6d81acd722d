/*
 * Scans a QR code from the camera preview. onCreate asks for the camera permission, and onResume
 * opens the camera only once the permission is granted. Camera and surface may become ready in
 * either order, so the camera attaches to the surface in whichever of onResume and surfaceCreated
 * comes second. Each preview frame goes to onPreviewFrame, and the first frame that decodes ends
 * the activity.
 */
package com.example.smartouwei;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.smartouwei.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import gicisy.aromehomes.R;

/**
 * 扫一扫：相机预览，逐帧用 zxing 解码，读到第一个二维码就把文字放在 "result" 里返回，
 * 并发广播 "QrCode_NewDEVICE"。没读到就返回的，不带数据。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int REQUEST_CAMERA = 0;
	private SurfaceView m_svPreview;
	private Camera camera;
	private Camera.Size previewSize;
	private boolean hasSurface = false;
	/**
	 * One reader serves every frame; onPreviewFrame resets it after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		m_svPreview = (SurfaceView) findViewById(R.id.svPreview);
		m_svPreview.getHolder().addCallback(this);

		//返回
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only asks here. The return from PermissionsActivity runs onResume again, which opens the
		// camera once the permission is granted.
		if (new PermissionsChecker(this).lacksPermissions(Manifest.permission.CAMERA)) {
			PermissionsActivity.startActivityForResult(this, REQUEST_CAMERA, Manifest.permission.CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//拒绝相机权限，不能扫描
		if (requestCode == REQUEST_CAMERA && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (new PermissionsChecker(this).lacksPermissions(Manifest.permission.CAMERA)) {
			return;
		}
		try {
			// Opens the first back-facing camera; throws RuntimeException when it is busy or
			// unavailable, leaving camera null.
			camera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Set only when supported, since setParameters rejects an unsupported focus mode.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// Frames arrive at this size, and onPreviewFrame sizes its luminance source from it.
		previewSize = parameters.getPreviewSize();
		camera.setDisplayOrientation(90);
		// After a pause the surface may still exist, and surfaceCreated will not come again to
		// attach it.
		if (hasSurface) {
			setPreviewDisplay(m_svPreview.getHolder());
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		// Releases before super so the camera is free as soon as the screen is left. Clearing the
		// callback first stops frames arriving for a released camera.
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A no-op when onPause already released, since camera is then null.
		releaseCamera();
		super.onDestroy();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			setPreviewDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// isFinishing drops frames still queued after a result, so only the first code is sent.
		if (data == null || isFinishing()) {
			return;
		}
		//NV21 的前 width*height 字节就是亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		try {
			String strText = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			//设备列表嵌在 MainActivity 里，收不到 onActivityResult，所以还用广播"QrCode_NewDEVICE"通知它
			sendBroadcast(new Intent("QrCode_NewDEVICE").putExtra("result", strText));
			// Leaving by back instead keeps the default RESULT_CANCELED with no data.
			setResult(RESULT_OK, new Intent().putExtra("result", strText));
			finish();
		} catch (ReaderException e) {
			//这一帧没有二维码，等下一帧
		} finally {
			// Clears the reader's state so one frame's attempt does not affect the next.
			reader.reset();
		}
	}
}
