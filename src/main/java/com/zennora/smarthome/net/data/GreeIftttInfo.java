package com.zennora.smarthome.net.data;

/**
 * One stored IFTTT rule of a device.
 */
public class GreeIftttInfo {

	/** hex text of the name */
	private String name;
	/** 1 = the command goes to a device */
	private int devtype;
	/** Base64 of the packed device command */
	private String cmd;
	/** mac of the main device the command is for */
	public String tMac;

	public String getName() {
		return name;
	}

	public int getDevtype() {
		return devtype;
	}

	public String getCmd() {
		return cmd;
	}
}
