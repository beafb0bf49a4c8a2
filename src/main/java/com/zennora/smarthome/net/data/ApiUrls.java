package com.zennora.smarthome.net.data;

import com.zennora.smarthome.GreeApplaction;

/**
 * Addresses of the cloud API. The base is the REST API host of the chosen server
 * ({@link GreeApplaction#mRestApiHost}: the app's setting at start, the new server's host after a
 * change). At start the host is bare ("host" or "host:port"), after a change it has "http://"
 * in front; it is put there when missing.
 */
public class ApiUrls {

	public static String getUrl(String path) {
		String host = GreeApplaction.mRestApiHost;
		if (!host.startsWith("http://")) {
			host = "http://" + host;
		}
		return host + path;
	}
}
