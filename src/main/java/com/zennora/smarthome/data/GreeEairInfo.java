package com.zennora.smarthome.data;

import java.io.Serializable;

/**
 * State of one air purifier, filled by {@link GreeEairFieldInfo#parseDataToInfo}. Kept in the
 * Serializable ManageDevice and SubDevice, so it is Serializable too.
 */
public class GreeEairInfo implements Serializable {

	private static final long serialVersionUID = -6153460932364271877L;

	int mode;
	int wspd;
	int light;
	int fltrst;
	int wipm25;
	int wopm25;
	int estate;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getWspd() {
		return wspd;
	}

	public void setWspd(int wspd) {
		this.wspd = wspd;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getFltrst() {
		return fltrst;
	}

	public int getWipm25() {
		return wipm25;
	}

	public int getWopm25() {
		return wopm25;
	}

	public int getEstate() {
		return estate;
	}
}
