/*
 * A plain bean whose getters fastjson turns into the keys user, reason, api, psw, t and datVc;
 * every field is an object, so any field left null is dropped from the request. The server time
 * goes out twice, inside api and as the top-level t, and each must be set separately.
 */
package com.zennora.smarthome.net.data;

/**
 * Request of /App/CancelAccount (written with fastjson: the getter names are the JSON keys).
 */
public class DeleteAccountBean {

	private String user;
	private String reason;
	private APIInfo api;
	private String psw;
	/** server time */
	private String t;
	private String datVc;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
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

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
