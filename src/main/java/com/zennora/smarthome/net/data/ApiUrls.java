package com.zennora.smarthome.net.data;

import android.app.ActivityThread;

import com.zennora.smarthome.common.SettingUnit;

/**
 * Addresses of the cloud API. The base is the REST API host of the chosen server, as the app's
 * settings keep it ({@link SettingUnit#getRestApiHost()}; changing the server stores the new host
 * there). The host is stored bare ("host" or "host:port"); "http://" is put in front when missing.
 */
public class ApiUrls {

	public static String getUrl(String path) {
		// The callers give no Context: the settings are read through the running application.
		String host = new SettingUnit(ActivityThread.currentApplication()).getRestApiHost();
		if (!host.startsWith("http://")) {
			host = "http://" + host;
		}
		return host + path;
	}
}
