package com.zennora.smarthome.net.data;

/**
 * Device reply to a timer change or delete. Read with fastjson (setters).
 */
public class GreeTimerResult {

	/** 200 = success */
	private int r;

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}
}
