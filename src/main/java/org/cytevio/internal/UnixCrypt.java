/*
 * Delegates to Apache Commons Codec UnixCrypt, whose arguments run password first, then salt.
 */
package org.cytevio.internal;

/**
 * Traditional DES crypt(3), as the crypt password method needs it.
 */
public class UnixCrypt {

	public static String crypt(String salt, String password) {
		return org.apache.commons.codec.digest.UnixCrypt.crypt(password, salt);
	}
}
