/*
 * Reports an unsupported feature with SQLState 0A000 and vendor code zero, prefixing the message
 * "Feature not supported: ".
 */
package org.cytevio.error;

import java.sql.SQLFeatureNotSupportedException;

/**
 * Thrown for JDBC features that the server does not support.
 */
public class NzFeatureNotSupportedException extends SQLFeatureNotSupportedException {

	public NzFeatureNotSupportedException(String feature) {
		super("Feature not supported: " + feature, "0A000");
	}
}
