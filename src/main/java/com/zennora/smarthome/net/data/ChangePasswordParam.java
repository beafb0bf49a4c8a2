package com.zennora.smarthome.net.data;

/**
 * Request of /App/ModUserPsw (written with fastjson: the getter names are the JSON keys).
 */
public class ChangePasswordParam {

	/** old password hash */
	private String psw;
	/** new password hash */
	private String newPsw;
	private APIInfo api;
	private String token;
	private long uid;
	private String datVc;

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getNewPsw() {
		return newPsw;
	}

	public void setNewPsw(String newPsw) {
		this.newPsw = newPsw;
	}

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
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

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
