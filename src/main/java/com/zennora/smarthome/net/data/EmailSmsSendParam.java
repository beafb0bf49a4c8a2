package com.zennora.smarthome.net.data;

import com.talveren.net.lib.unit.DecryptUnit;

/**
 * Request of /App/SendVerifyEmail (written with fastjson: the getter names are the JSON keys).
 */
public class EmailSmsSendParam {

	private APIInfo api;
	private String email;
	private String vender;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getVender() {
		return vender;
	}

	public void setVender(String vender) {
		this.vender = vender;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}

	/**
	 * Gives every text key that is still null an empty value, so that the key is sent anyway
	 * (fastjson leaves null properties out of the request), and signs the request when no check
	 * value was set, as the screens that set one sign it.
	 */
	public void check() {
		if (email == null) {
			email = "";
		}
		if (vender == null) {
			vender = "";
		}
		if (datVc == null) {
			datVc = DecryptUnit.MD5("APP_SECRET_PLACEHOLDER_" + email);
		}
	}
}
