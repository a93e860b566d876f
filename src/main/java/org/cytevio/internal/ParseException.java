/*
 * Signals query text that cannot be parsed; SQLState is null and the vendor code zero.
 */
package org.cytevio.internal;

import java.sql.SQLException;

/**
 * Thrown when a query's text cannot be parsed.
 */
public class ParseException extends SQLException {

	public ParseException(String message) {
		super(message);
	}
}
