package com.zennora.smarthome.net.data;

/**
 * Request of /App/SendSms (written with fastjson: the getter names are the JSON keys).
 */
public class PhoneSmsSendParam {

	private APIInfo api;
	private String tel;
	private String datVc;

	public APIInfo getApi() {
		return api;
	}

	public void setApi(APIInfo api) {
		this.api = api;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDatVc() {
		return datVc;
	}

	public void setDatVc(String datVc) {
		this.datVc = datVc;
	}
}
