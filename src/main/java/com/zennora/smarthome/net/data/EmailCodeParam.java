package com.zennora.smarthome.net.data;

/**
 * Request of /App/EmailVerify sent when a password is reset (written with fastjson: the getter names
 * are the JSON keys).
 */
public class EmailCodeParam {

	private APIInfo api;
	private long emailId;
	/** code typed by the user */
	private String emailVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public long getEmailId() {
		return emailId;
	}

	public void setEmailId(long emailId) {
		this.emailId = emailId;
	}

	public String getEmailVc() {
		return emailVc;
	}

	public void setEmailVc(String emailVc) {
		this.emailVc = emailVc;
	}
}
