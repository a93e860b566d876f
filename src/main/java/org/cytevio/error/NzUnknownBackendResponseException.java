/*
 * Reports an unexpected server message code, quoting the character, with SQLState 08S01 and vendor
 * code 1113.
 */
package org.cytevio.error;

/**
 * Thrown when the server answers with a message code the driver does not expect.
 */
public class NzUnknownBackendResponseException extends NzSQLException {

	public NzUnknownBackendResponseException(char response) {
		super("Unknown response from the backend: '" + response + "'", "08S01", 1113);
	}
}
