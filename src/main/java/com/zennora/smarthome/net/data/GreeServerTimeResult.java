package com.zennora.smarthome.net.data;

/**
 * Reply of /App/Time: the server time that goes into every signed request.
 */
public class GreeServerTimeResult {

	/** 200 = success */
	private int r;
	private String time;

	public int getR() {
		return r;
	}

	public String getTime() {
		return time;
	}
}
