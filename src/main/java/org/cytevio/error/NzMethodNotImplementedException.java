/*
 * Reports a driver method as not implemented, naming class and method, with SQLState HYC00 and
 * vendor code 1100.
 */
package org.cytevio.error;

/**
 * Thrown by JDBC methods that the driver does not implement.
 */
public class NzMethodNotImplementedException extends NzSQLException {

	public NzMethodNotImplementedException(String className, String method) {
		super("Method " + className + "." + method + " is not implemented.", "HYC00", 1100);
	}
}
