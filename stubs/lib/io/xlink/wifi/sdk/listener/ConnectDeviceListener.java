// Replaces the vendor SDK's connect callback (the vendor's code is not available): written from
// the app's calls. Result 0 means connected.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {
	void onConnectDevice(XDevice device, int result);
}
