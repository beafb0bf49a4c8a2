package com.zennora.smarthome.net.data;

import java.io.Serializable;

/**
 * Request of /App/RegUser (written with fastjson: the getter names are the JSON keys).
 * Serializable: it is passed to the verification screen in an Intent.
 */
public class PhoneRegisterParam implements Serializable {

	private static final long serialVersionUID = 2523814513183294153L;

	private long smsId;
	private String uname;
	private String tel;
	private String psw;
	private APIInfo api;
	private String datVc;

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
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
