package com.talveren.net.lib.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Plain JVM test (no Robolectric): DecryptUnit uses no Android class. */
public class DecryptUnitTest {

	/** The dispatch-reply key, spelled as GreenNetWorkUint passes it. */
	private static final String KEY = "<DECRYPT_KEY>";
	private static final String PLAIN = "{\"ip\":\"127.0.0.1\",\"udpPort\":5001,\"name\":\"客厅\"}";

	@Test
	public void keysAreZeroPaddedOrCutTo16Bytes() {
		// The devices and servers pad a short key with zero bytes and use only the first 16 bytes.
		assertEquals(PLAIN, DecryptUnit.Decrypt(DecryptUnit.Encrypt(PLAIN, KEY), KEY + "\0\0\0"));
		assertEquals(PLAIN, DecryptUnit.Decrypt(DecryptUnit.Encrypt(PLAIN, "0123456789abcdefXYZ"),
				"0123456789abcdef"));
	}

	@Test
	public void failuresGiveNull() {
		assertNull(DecryptUnit.Decrypt(null, KEY));
		assertNull(DecryptUnit.Decrypt("this is not base64!", KEY));
		assertNull(DecryptUnit.Decrypt("AAAA", KEY));
		assertNull(DecryptUnit.Decrypt(DecryptUnit.Encrypt(PLAIN, KEY), "<LOCAL_DECRYPT_KEY>"));
		assertNull(DecryptUnit.Encrypt(PLAIN, null));
	}

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DecryptUnit.MD5("abc"));
		assertNull(DecryptUnit.MD5(null));
	}
}
