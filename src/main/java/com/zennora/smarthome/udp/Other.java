package com.zennora.smarthome.udp;

/**
 * Hex helpers of the binary UDP protocol. Hex strings are written two digits a byte, lower case.
 */
public class Other {

	/** The number in hex, with a leading 0 when needed for whole bytes (5 -> "05", 8000 -> "1f40"). */
	public static String tenTo16(int value) {
		String hex = Integer.toHexString(value);
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		return hex;
	}

	/** The bytes of a hex string in reverse order ("1f40" -> "401f"), e.g. to little-endian. */
	public static String Hexbackrow(String hex) {
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		StringBuilder result = new StringBuilder();
		for (int i = hex.length() - 2; i >= 0; i -= 2) {
			result.append(hex.substring(i, i + 2));
		}
		return result.toString();
	}

	/** One byte as two hex digits. */
	public static String to16(byte b) {
		return String.format("%02x", b & 0xff);
	}

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}
}
