package com.talveren.net.lib.data;

/**
 * Decrypted reply of the dispatch server: the relay to use for devices that are not on the local
 * network (read with Gson: {@code {"ip": ..., "udpPort": ...}}). The class name is spelled as its
 * callers spell it.
 */
public class SeverInfo {

	/** Relay address; empty means no relay. */
	private String ip;

	/** Relay UDP port. */
	private int udpPort;

	public String getIp() {
		return ip;
	}

	public int getUdpPort() {
		return udpPort;
	}
}
