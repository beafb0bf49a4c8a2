package com.zennora.smarthome.net.data;

import java.io.Serializable;

/**
 * Request of /App/RegUserByEmail (written with fastjson: the getter names are the JSON keys).
 * Serializable: it is passed to the verification screen in an Intent.
 */
public class EmailRegisterParam implements Serializable {

	private static final long serialVersionUID = -479598992627302006L;

	private APIInfo api;
	private long emailId;
	private String email;
	private String uname;
	private String psw;
	private String datVc;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}

	/**
	 * Gives every text key that is still null an empty value, so that the key is sent anyway
	 * (fastjson leaves null properties out of the request).
	 */
	public void check() {
		if (email == null) {
			email = "";
		}
		if (uname == null) {
			uname = "";
		}
		if (psw == null) {
			psw = "";
		}
		if (datVc == null) {
			datVc = "";
		}
	}
}
