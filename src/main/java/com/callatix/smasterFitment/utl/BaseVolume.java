package com.callatix.smasterFitment.utl;

/**
 * The product id and the addresses the app talks to. Each holds what an install uses; runs and
 * tests point them at this machine.
 */
public class BaseVolume {
	/**
	 * The diffusers' product id: LAN scans ask for it, and the cloud knows devices under it. A
	 * made-up placeholder: an install sets the diffusers' real product id.
	 */
	public static String PRODUCTID = "aroma-product-id-placeholder";
	/** Where a LAN scan asks for devices, as host:port. */
	public static String[] SCAN_ADDRESSES = { "255.255.255.255:5987" };
	/** The Wi-Fi module of a diffuser in setup mode, on its own hotspot. */
	public static String MODULE_ADDRESS = "192.168.16.254";
	public static int MODULE_PORT = 988;
	/** Where UdpServer listens for datagrams on the phone (0: any free port). */
	public static int UDP_SERVER_PORT = 9988;
	/** The cloud that knows where each device is. */
	public static String CLOUD_URL = "https://api2.xlink.cn";
}
