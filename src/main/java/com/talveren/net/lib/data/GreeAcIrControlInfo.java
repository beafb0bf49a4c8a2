package com.talveren.net.lib.data;

import java.io.Serializable;

/**
 * State of an infrared-controlled air conditioner, as far as the DIY sleep screen uses it. Not
 * sent over the network; turned into an IR frame by {@code GreeIrParser}. Serializable because it
 * travels as an Intent extra.
 */
public class GreeAcIrControlInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 1 = DIY sleep curve on. */
	private int diySleepEnable;

	/** 1 = sleep mode on. */
	private int sleep;

	/**
	 * Temperatures of the DIY sleep curve, one per point; written in place by the caller. Its
	 * length (the number of points) is set by whoever builds the object; a fresh object has none.
	 */
	private int[] diySleepTem = new int[0];

	public int getDiySleepEnable() {
		return diySleepEnable;
	}

	public void setDiySleepEnable(int diySleepEnable) {
		this.diySleepEnable = diySleepEnable;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int[] getDiySleepTem() {
		return diySleepTem;
	}
}
