package com.zennora.smarthome.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Request of /App/QueryOnline: which of the user's devices are online at the server. Written with
 * fastjson from the public fields.
 */
public class QueryDeviceOnlineParam {

	public APIInfo api;
	public long uid;
	public String token;
	/** macs of the devices to ask about */
	public List<String> macs;

	/**
	 * Gives the token and the mac list an empty value when they are still null, so that both keys
	 * are sent anyway (fastjson leaves null properties out of the request).
	 */
	public void check() {
		if (token == null) {
			token = "";
		}
		if (macs == null) {
			macs = new ArrayList<String>();
		}
	}
}
