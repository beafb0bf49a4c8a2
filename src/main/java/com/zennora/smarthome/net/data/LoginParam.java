package com.zennora.smarthome.net.data;

/**
 * Request of /App/UserLogin (written with fastjson: the getter names are the JSON keys).
 */
public class LoginParam {

	private String user;
	private String psw;
	/** server time */
	private String t;
	private APIInfo api;
	/** check value */
	private String datVc;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
