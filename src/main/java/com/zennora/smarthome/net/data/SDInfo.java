package com.zennora.smarthome.net.data;

/**
 * One SD card source of an M1 device.
 */
public class SDInfo {

	private String path;

	public String getPath() {
		return path;
	}
}
