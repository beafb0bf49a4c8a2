package com.zennora.smarthome.net.data;

/**
 * Request of /App/UserInfo (written with fastjson: the getter names are the JSON keys).
 */
public class GetUserInfoParam {

	private APIInfo api;
	private long uid;
	private String token;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
