package com.zennora.smarthome.net.data;

/**
 * Reply of /App/CancelAccount.
 */
public class DeleteResultBean {

	/** 200 = request accepted */
	private int r;
	/** 200 = account deleted */
	private int suc;

	public int getR() {
		return r;
	}

	public int getSuc() {
		return suc;
	}
}
