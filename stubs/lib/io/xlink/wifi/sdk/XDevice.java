// Replaces the vendor SDK's XDevice (the vendor's code is not available): written from the app's
// calls. One Wi-Fi device as the app and XlinkAgent know it.
package io.xlink.wifi.sdk;

import java.io.Serializable;

public class XDevice implements Serializable {
	String macAddress = "";
	int deviceId;
	String productId = "";
	String deviceName = "";
	String deviceIP = "";
	int devicePort;
	int version = 1;
	int mucSoftVersion = 1;
	int mcuHardVersion = 1;
	boolean deviceInit = true;
	int accessKey;
	String authkey;
	/** True once the device has answered on the local network (scan or connect). */
	boolean lan;

	public String getMacAddress() { return macAddress; }
	public int getAccessKey() { return accessKey; }
	public String getAuthkey() { return authkey; }
	public void setAuthkey(String authkey) { this.authkey = authkey; }
	public int getVersion() { return version; }
	public boolean isLAN() { return lan; }
	public String getProductId() { return productId; }
	public int getDeviceId() { return deviceId; }
}
