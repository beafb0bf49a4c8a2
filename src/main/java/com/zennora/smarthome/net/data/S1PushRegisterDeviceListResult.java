package com.zennora.smarthome.net.data;

import java.util.List;

/**
 * Reply listing the device macs registered for push messages.
 */
public class S1PushRegisterDeviceListResult {

	/** 200 or 201 = success */
	private int code;
	private List<String> mac;

	public int getCode() {
		return code;
	}

	public List<String> getMac() {
		return mac;
	}
}
