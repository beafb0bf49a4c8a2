package com.zennora.smarthome.net.data;

/**
 * One stored IFTTT rule of a device, as GreeQueryIftttResult reads it with fastjson (setters).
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

	public void setName(String name) {
		this.name = name;
	}

	public int getDevtype() {
		return devtype;
	}

	public void setDevtype(int devtype) {
		this.devtype = devtype;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
}
