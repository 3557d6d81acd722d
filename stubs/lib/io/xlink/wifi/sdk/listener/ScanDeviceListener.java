// Replaces the vendor SDK's scan callback (the vendor's code is not available): written from the
// app's calls. Called once for each device that answers a scan.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ScanDeviceListener {
	void onGotDeviceByScan(XDevice device);
}
