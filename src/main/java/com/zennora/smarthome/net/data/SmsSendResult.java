package com.zennora.smarthome.net.data;

/**
 * Reply of /App/SendSms: the id of the sent code, needed to verify it.
 */
public class SmsSendResult {

	/** 200 = success */
	private int r;
	private long smsId;

	public int getR() {
		return r;
	}

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}
}
