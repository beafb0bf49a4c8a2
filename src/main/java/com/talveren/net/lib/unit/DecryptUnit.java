package com.talveren.net.lib.unit;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the {@code pack} carried in device and server datagrams, and the MD5 used to sign
 * HTTP requests.
 * <p>
 * Cipher: AES/ECB/PKCS5Padding. The key is the UTF-8 bytes of the key string exactly as the caller
 * passes it, copied into a 16-byte array (zero-padded when shorter, cut at 16 bytes when longer),
 * so any string, the empty one included, is a usable key. The ciphertext is Base64 text without
 * line breaks ({@link java.util.Base64}, so that a plain JVM peer shares the format). No Android
 * class is used here.
 * <p>
 * Neither method throws: {@code null} comes back for a null key, a null or empty input, or a pack
 * that does not decrypt (bad Base64, wrong length, wrong key or padding, or a plaintext that is
 * not UTF-8 text).
 */
public class DecryptUnit {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final int KEY_LENGTH = 16;

	private DecryptUnit() {
	}

	/**
	 * Encrypts {@code plain} (usually a JSON text) with {@code key}.
	 *
	 * @return Base64 of the ciphertext, or null when {@code plain} or {@code key} is null
	 */
	public static String Encrypt(String plain, String key) {
		if (plain == null || key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Decrypts a pack made by {@link #Encrypt(String, String)} with the same key.
	 *
	 * @return the plaintext, or null when {@code pack} is null or empty, {@code key} is null, or the
	 *         pack does not decrypt with this key
	 */
	public static String Decrypt(String pack, String key) {
		if (pack == null || pack.isEmpty() || key == null) {
			return null;
		}
		try {
			byte[] encrypted = Base64.getDecoder().decode(pack.trim());
			if (encrypted.length == 0 || encrypted.length % KEY_LENGTH != 0) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			byte[] plain = cipher.doFinal(encrypted);
			// A wrong key that happens to leave valid padding still gives bytes that are almost
			// never valid UTF-8; those are refused too.
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(plain)).toString();
		} catch (CharacterCodingException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * MD5 of the UTF-8 bytes of {@code text}, as 32 lowercase hex digits. The HTTP signatures nest
	 * it ({@code MD5(MD5(pw) + pw)}), so the text form is part of what the server checks.
	 *
	 * @return the digest, or null when {@code text} is null
	 */
	public static String MD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0x0F, 16));
				hex.append(Character.forDigit(b & 0x0F, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5.
			return null;
		}
	}

	private static SecretKeySpec keySpec(String key) {
		byte[] raw = key.getBytes(StandardCharsets.UTF_8);
		byte[] keyBytes = new byte[KEY_LENGTH];
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, KEY_LENGTH));
		return new SecretKeySpec(keyBytes, "AES");
	}
}
