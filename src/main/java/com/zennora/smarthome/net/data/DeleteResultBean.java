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

	public void setR(int r) {
		this.r = r;
	}

	public int getSuc() {
		return suc;
	}

	public void setSuc(int suc) {
		this.suc = suc;
	}
}
