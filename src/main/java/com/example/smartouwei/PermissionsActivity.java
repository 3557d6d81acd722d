/*
 * Asks only for the permissions the caller still lacks, then reports back through the activity
 * result. A caller starts it with startActivityForResult. onCreate either finishes at once or
 * issues one runtime request. onRequestPermissionsResult turns the answer into a result code and
 * finishes.
 */
package com.example.smartouwei;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the caller still lacks. It finishes with result 0 when all are
 * granted and with result 1 when one is refused.
 */
public class PermissionsActivity extends Activity {

	private static final String EXTRA_PERMISSIONS = "PERMISSIONS";
	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final int PERMISSIONS_GRANTED = 0;
	static final int PERMISSIONS_DENIED = 1;

	/**
	 * The caller's requestCode comes back in its onActivityResult with result code
	 * PERMISSIONS_GRANTED or PERMISSIONS_DENIED.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		List<String> missing = new ArrayList<String>();
		PermissionsChecker checker = new PermissionsChecker(this);
		// A missing extra leaves the missing list empty, so the activity finishes at once as
		// granted.
		if (permissions != null) {
			for (String permission : permissions) {
				// Only permissions for which the checker's lacksPermissions returns true are
				// collected.
				if (checker.lacksPermissions(permission)) {
					missing.add(permission);
				}
			}
		}
		if (missing.isEmpty()) {
			allPermissionsGranted();
		} else {
			// Only the missing permissions are requested, under PERMISSION_REQUEST_CODE, which
			// onRequestPermissionsResult checks before acting.
			requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Answers to any other request code are ignored, and the activity stays open.
		if (requestCode != PERMISSION_REQUEST_CODE) {
			return;
		}
		// An empty answer means the request was interrupted, which counts as a refusal.
		if (grantResults.length == 0) {
			refused();
			return;
		}
		// One refusal is enough: results {GRANTED, DENIED} end in refused() even though one
		// permission was granted.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				refused();
				return;
			}
		}
		allPermissionsGranted();
	}

	private void allPermissionsGranted() {
		setResult(PERMISSIONS_GRANTED);
		finish();
	}

	private void refused() {
		setResult(PERMISSIONS_DENIED);
		finish();
	}
}
