/*
 * Keeps one row's column bytes in a public array that is stored by reference.
 */
package org.cytevio.internal;

/**
 * One row as received: the bytes of each column, null for SQL NULL.
 */
public class Tuple {

	public byte[][] data;

	public Tuple(byte[][] data) {
		this.data = data;
	}
}
