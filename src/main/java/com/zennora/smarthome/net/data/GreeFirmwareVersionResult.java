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

	public void setR(int r) {
		this.r = r;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
