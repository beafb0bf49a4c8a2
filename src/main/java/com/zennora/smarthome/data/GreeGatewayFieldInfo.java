package com.zennora.smarthome.data;

/**
 * Names of the gateway columns of a status query and of the gateway edit command. Each constant
 * holds its own name, which is the name sent to the device.
 */
public class GreeGatewayFieldInfo {

	public static final String deviceLock = "deviceLock";
	public static final String deviceName = "deviceName";
	public static final String gatewayApssid = "gatewayApssid";
	public static final String gatewayAppsw = "gatewayAppsw";
}
