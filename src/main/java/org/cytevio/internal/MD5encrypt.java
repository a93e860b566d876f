/*
 * Feeds the UTF-8 bytes of the salt, then of the password, into one MD5 digest and returns 32
 * lowercase hex characters.
 */
package org.cytevio.internal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The md5 password method: the lowercase hex MD5 digest of the salt followed by the password.
 */
public class MD5encrypt {

	public static String md5encryption(String salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(salt.getBytes(StandardCharsets.UTF_8));
			digest.update(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// "%02x" keeps leading zeros and prints negative bytes unsigned: 0x05 gives "05",
				// -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
