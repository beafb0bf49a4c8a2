package com.zennora.smarthome.udp;

/**
 * Address a packet of the binary UDP protocol is sent to.
 */
public class ServerInfo {

	private String serverIp;
	private int serverPort;

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}
}
