package com.zennora.smarthome.net.data;

/**
 * Device request that deletes one timer (written with fastjson: the getter names are the JSON keys).
 */
public class GreeDeleteTimerParam {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
