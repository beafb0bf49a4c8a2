package com.talveren.net.lib.data;

/**
 * Plain status reply {@code {"r": code}}, from HTTP calls and from some device requests. Read with
 * Gson (fields) and fastjson (setters).
 */
public class GreeRetInfo {

	/** 200 = success. */
	private int r;

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}
}
