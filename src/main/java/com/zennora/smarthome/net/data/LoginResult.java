package com.zennora.smarthome.net.data;

import java.io.Serializable;

/**
 * Reply of /App/UserLogin and of the register calls. Serializable: it is passed in an Intent.
 */
public class LoginResult implements Serializable {

	private static final long serialVersionUID = -1665717010906026525L;

	/** 200 = success */
	private int r;
	private long uid;
	private String uname;
	private String token;
	/** days the token stays valid */
	private int alive;

	public int getR() {
		return r;
	}

	public long getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getToken() {
		return token;
	}

	public int getAlive() {
		return alive;
	}
}
