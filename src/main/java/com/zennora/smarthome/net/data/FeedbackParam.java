/*
 * Carries a user's feedback note to the server along with the account's uid and token, the api
 * block, the user name and the check value, all read by fastjson through the getters.
 */
package com.zennora.smarthome.net.data;

/**
 * Request of /App/Feedback (written with fastjson: the getter names are the JSON keys).
 */
public class FeedbackParam {

	private APIInfo api;
	private String note;
	private String token;
	private long uid;
	private String userName;
	private String email;
	private String tel;
	/**
	 * Check value of the request, filled in by the sender like datVc of the other account
	 * requests.
	 */
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public String getTel() {
		return tel;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
