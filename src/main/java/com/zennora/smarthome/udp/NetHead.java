package com.zennora.smarthome.udp;

/**
 * Head of a packet of the binary UDP protocol, 48 bytes, written as hex:
 * <pre>
 * bytes  0-3   local IP (one byte a part)
 * bytes  4-5   local port, little-endian
 * bytes  6-31  0
 * bytes 32-33  checksum, little-endian (written by UDPAccesser.checkSum; 0 here)
 * bytes 34-35  message type
 * bytes 36-37  status, little-endian (0 in a request; see ParseDataUnit)
 * bytes 38-47  0
 * </pre>
 * The order data follows the head.
 */
public class NetHead {

	/** Message type, 2 bytes of hex. */
	public String msg_type = "0000";
	/** Local IP, 4 bytes of hex. */
	public String localIp = "00000000";
	/** Local port, 2 bytes of hex, little-endian. */
	public String localPort = "0000";

	public String getNetHeadString() {
		StringBuilder head = new StringBuilder();
		head.append(field(localIp, 4));
		head.append(field(localPort, 2));
		head.append(field(null, 26));
		head.append(field(null, 2));
		head.append(field(msg_type, 2));
		head.append(field(null, 2));
		head.append(field(null, 10));
		return head.toString();
	}

	/** The hex value cut or filled up with 0 to the given number of bytes. */
	private static String field(String hex, int bytes) {
		StringBuilder value = new StringBuilder(hex == null ? "" : hex);
		while (value.length() < bytes * 2) {
			value.append('0');
		}
		return value.substring(0, bytes * 2);
	}
}
