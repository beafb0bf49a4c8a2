package com.zennora.smarthome.net.data;

/**
 * Device request for all the linkage (IFTTT) rules it holds, sent in the envelope of the timer
 * queries (written with fastjson: {"t":"ifttt"}).
 */
public class GreeQueryIftttParam {

	private String t = "ifttt";

	public String getT() {
		return t;
	}
}
