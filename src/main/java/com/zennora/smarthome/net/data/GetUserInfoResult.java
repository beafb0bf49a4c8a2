/*
 * Holds the account details the server returns for a user. uid, uname and r can only be read,
 * while tel, email, qqOpenId and nickName can be replaced on the held copy.
 */
package com.zennora.smarthome.net.data;

import java.io.Serializable;

/**
 * Reply of /App/UserInfo. Serializable: it is passed between the account screens in Intents.
 */
public class GetUserInfoResult implements Serializable {

	/**
	 * Kept fixed so that a copy written into an Intent reads back into this class; changing it
	 * makes older serialized copies fail to read.
	 */
	private static final long serialVersionUID = -3257702251385615350L;

	/** 200 = success */
	private int r;
	private long uid;
	private String uname;
	private String tel;
	private String email;
	private String qqOpenId;
	private String nickName;

	public int getR() {
		return r;
	}

	public long getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
