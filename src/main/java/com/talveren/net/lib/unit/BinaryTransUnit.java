package com.talveren.net.lib.unit;

/**
 * Turns a binary (non-JSON) reply into the object handed back to the caller of
 * {@code UDPAccesser.sendDataToDevice} when no result class is given.
 */
public class BinaryTransUnit {

	private BinaryTransUnit() {
	}

	/**
	 * Result of a binary reply: its hex text (two lowercase digits per byte, as made by
	 * {@code UDPAccesser} from {@code raw}), the form in which the binary protocol's replies are
	 * read. The caller casts the result to its own type, so it must assign it to a
	 * {@link String} (or {@link Object}).
	 *
	 * @param hex the reply as hex text; null for an empty reply
	 * @param raw the reply bytes (the same content as {@code hex})
	 * @return {@code hex}, a {@link String}, or null for an empty reply
	 */
	public static Object HexToPower(String hex, byte[] raw) {
		if (hex == null || hex.isEmpty()) {
			return null;
		}
		return hex;
	}
}
