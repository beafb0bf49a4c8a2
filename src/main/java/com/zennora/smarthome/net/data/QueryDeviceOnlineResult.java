package com.zennora.smarthome.net.data;

import java.util.List;

/**
 * Reply of /App/QueryOnline: the devices that are online at the server. Read from the public
 * fields.
 */
public class QueryDeviceOnlineResult {

	/** 200 = success, 402 = the token has expired */
	public int r;
	public List<OnlineMac> online;

	/**
	 * One online device.
	 */
	public static class OnlineMac {

		public String mac;
	}
}
