/*
 * Converts the raw words of a numeric value to decimal text. getNumParts gives the word count for
 * a precision, and decodeNumeric reverses the bytes so BigInteger can read them.
 */
package org.cytevio.internal;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Numeric values of DBOS rows: the two's-complement unscaled value in 32-bit words, the whole
 * little-endian.
 */
public class NzNumeric {

	/**
	 * Up to 9 digits take 1 word, 10 to 18 take 2, and more take 4.
	 */
	public static int getNumParts(int precision) {
		if (precision <= 9) {
			return 1;
		}
		return precision <= 18 ? 2 : 4;
	}

	/**
	 * Returns the value as plain decimal text with scale digits after the point.
	 */
	public static String decodeNumeric(byte[] data, int precision, int scale, int count) {
		// Reverses the first count*4 bytes into big-endian order, which BigInteger reads as two's
		// complement. With count 1, bytes 39 30 00 00 give 0x3039 = 12345, and scale 2 yields
		// "123.45".
		byte[] bigEndian = new byte[count * 4];
		for (int i = 0; i < bigEndian.length; i++) {
			bigEndian[i] = data[bigEndian.length - 1 - i];
		}
		return new BigDecimal(new BigInteger(bigEndian), scale).toPlainString();
	}
}
