package com.talveren.net.lib.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Plain JVM test (no Robolectric): DecryptUnit uses no Android class. */
public class DecryptUnitTest {

	/** The dispatch-reply key, spelled as GreenNetWorkUint passes it. */
	private static final String KEY = "<DECRYPT_KEY>";
	private static final String PLAIN = "{\"ip\":\"127.0.0.1\",\"udpPort\":5001,\"name\":\"客厅\"}";

	@Test
	public void roundTripWithTheCallersKey() {
		String pack = DecryptUnit.Encrypt(PLAIN, KEY);
		assertNotNull(pack);
		assertNotEquals(PLAIN, pack);
		assertEquals(-1, pack.indexOf('\n'));
		assertEquals(PLAIN, DecryptUnit.Decrypt(pack, KEY));
	}

	@Test
	public void emptyAndLongKeysWork() {
		// "" is one of the fixed keys the callers pass; keys longer than 16 bytes are cut.
		assertEquals(PLAIN, DecryptUnit.Decrypt(DecryptUnit.Encrypt(PLAIN, ""), ""));
		String longKey = "0123456789abcdefXYZ";
		assertEquals(PLAIN, DecryptUnit.Decrypt(DecryptUnit.Encrypt(PLAIN, longKey),
				"0123456789abcdef"));
	}

	@Test
	public void failuresGiveNull() {
		String pack = DecryptUnit.Encrypt(PLAIN, KEY);
		assertNull(DecryptUnit.Decrypt(null, KEY));
		assertNull(DecryptUnit.Decrypt("", KEY));
		assertNull(DecryptUnit.Decrypt(pack, null));
		assertNull(DecryptUnit.Decrypt("this is not base64!", KEY));
		assertNull(DecryptUnit.Decrypt("AAAA", KEY));
		assertNull(DecryptUnit.Decrypt(pack, "<LOCAL_DECRYPT_KEY>"));
		assertNull(DecryptUnit.Encrypt(PLAIN, null));
		assertNull(DecryptUnit.Encrypt(null, KEY));
	}

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", DecryptUnit.MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DecryptUnit.MD5("abc"));
		assertNull(DecryptUnit.MD5(null));
	}
}
