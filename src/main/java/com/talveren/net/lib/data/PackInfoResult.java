package com.talveren.net.lib.data;

/**
 * Envelope of every reply from a device, the relay or the dispatch server (read with Gson, so the
 * field names are the JSON keys: {@code pack}, {@code i}, {@code r}).
 */
public class PackInfoResult {

	/** Encrypted inner reply; empty or absent means failure. */
	private String pack;

	/** 0 = {@link #pack} is encrypted with the device key, otherwise with a fixed key. */
	private int i;

	/** Status code of the envelope (read by the firmware screens: 0 or 200 = go on). */
	private int r;

	public String getPack() {
		return pack;
	}

	public int getI() {
		return i;
	}

	public int getR() {
		return r;
	}
}
