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
	 * Temperatures of the DIY sleep curve, one per point (8, as the sleep-curve screen edits it);
	 * written in place by that screen. A fresh object holds a flat curve at 26 °C.
	 */
	private int[] diySleepTem = { 26, 26, 26, 26, 26, 26, 26, 26 };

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

	public void setDiySleepTem(int[] diySleepTem) {
		this.diySleepTem = diySleepTem;
	}
}
