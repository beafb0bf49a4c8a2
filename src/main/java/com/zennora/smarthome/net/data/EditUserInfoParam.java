/*
 * A plain bean whose getters fastjson turns into the keys api, nickName, qqOpenId, token, tel,
 * uid, email and datVc. There is no check step, so any String field left null is dropped from the
 * request. uid, a primitive long, is always written and goes out as 0 if never set.
 */
package com.zennora.smarthome.net.data;

/**
 * Request of /App/ModUser (written with fastjson: the getter names are the JSON keys).
 */
public class EditUserInfoParam {

	private APIInfo api;
	private String nickName;
	private String qqOpenId;
	private String token;
	private String tel;
	private long uid;
	private String email;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
