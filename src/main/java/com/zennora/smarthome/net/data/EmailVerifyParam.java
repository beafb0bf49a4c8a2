package com.zennora.smarthome.net.data;

/**
 * Request of /App/EmailVerify and /App/EmailAccountVerify (written with fastjson: the getter names are
 * the JSON keys).
 */
public class EmailVerifyParam {

	private APIInfo api;
	private long emailId;
	/** code typed by the user */
	private String emailVc;
	private String email;
	private String token;
	private long uid;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
