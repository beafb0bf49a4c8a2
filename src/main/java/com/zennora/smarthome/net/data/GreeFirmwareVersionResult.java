package com.zennora.smarthome.net.data;

/**
 * Reply of /wifiModule/Lastversion/&lt;code&gt;: the latest firmware of a module.
 */
public class GreeFirmwareVersionResult {

	/** 200 = success */
	private int r;
	/** error text when r is not 200 */
	private String msg;
	private String ver;
	/** firmware download address */
	private String url;

	public int getR() {
		return r;
	}

	public String getMsg() {
		return msg;
	}

	public String getVer() {
		return ver;
	}

	public String getUrl() {
		return url;
	}
}
