package com.zennora.smarthome.net.data;

/**
 * Device request that starts a firmware update from the given address (written with fastjson:
 * the getter names are the JSON keys).
 */
public class GreeDeviceUpdateParam {

	/** firmware download address */
	private String url;

	public GreeDeviceUpdateParam(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
