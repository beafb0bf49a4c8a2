package com.zennora.smarthome.net.data;

/**
 * Request of /App/ResetPsw sent by ForGetPasswordActivity after the e-mail or SMS code was verified
 * (written with fastjson: the getter names are the JSON keys).
 */
public class ForgetPasswordParam {

	private APIInfo api;
	/** the e-mail address or phone number the code was sent to */
	private String user;
	/** emailId or smsId of the verified code */
	private long verifyId;
	/** new password hash, MD5(MD5(pw) + pw) as the login stores it */
	private String newPsw;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public long getVerifyId() {
		return verifyId;
	}

	public void setVerifyId(long verifyId) {
		this.verifyId = verifyId;
	}

	public String getNewPsw() {
		return newPsw;
	}

	public void setNewPsw(String newPsw) {
		this.newPsw = newPsw;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
