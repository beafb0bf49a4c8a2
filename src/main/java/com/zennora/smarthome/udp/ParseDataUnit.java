package com.zennora.smarthome.udp;

/**
 * Reads replies of the binary UDP protocol (see NetHead for the head).
 */
public class ParseDataUnit {

	/** Returned for a reply too short to carry a status. */
	private static final int STATUS_INVALID = -1;

	/**
	 * The status of a reply given as hex: bytes 36-37 of the head, a little-endian signed number
	 * (0 = done, -3 = not the answer yet, wait for the next reply).
	 */
	public static int getStatus(String hex) {
		if (hex == null || hex.length() < 38 * 2) {
			return STATUS_INVALID;
		}
		int low = Integer.parseInt(hex.substring(36 * 2, 37 * 2), 16);
		int high = Integer.parseInt(hex.substring(37 * 2, 38 * 2), 16);
		return (short) ((high << 8) | low);
	}
}
