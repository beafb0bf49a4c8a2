package com.zennora.smarthome.net.data;

/**
 * Request of /App/SmsVerify (written with fastjson: the getter names are the JSON keys).
 */
public class SmsVerifyParam {

	private APIInfo api;
	private long smsId;
	/** code typed by the user */
	private String smsVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}

	public String getSmsVc() {
		return smsVc;
	}

	public void setSmsVc(String smsVc) {
		this.smsVc = smsVc;
	}
}
