package com.zennora.smarthome.net.data;

/**
 * Reply of /App/SendVerifyEmail: the id of the sent code, needed to verify it.
 */
public class EmailSendResult {

	/** 200 = success */
	private int r;
	private long emailId;

	public int getR() {
		return r;
	}

	public long getEmailId() {
		return emailId;
	}
}
