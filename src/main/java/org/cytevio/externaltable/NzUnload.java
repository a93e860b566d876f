/*
 * Runs a remote unload through a fixed order of calls on one object. setUpUnload reads the file
 * name and creates or truncates the local file. unload is then called once per 'U' message until a
 * DONE block closes the file. fileName and out carry the state between the calls, so unload only
 * works after setUpUnload has succeeded.
 */
package org.cytevio.externaltable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import org.cytevio.core.NzConstants;
import org.cytevio.error.NzSQLException;
import org.cytevio.sql.NzConnection;

/**
 * Remote unload: writes the blocks of 'U' messages to the local file named by 'u'.
 */
public class NzUnload {

	private final NzConnection connection;
	private String fileName;
	private OutputStream out;

	public NzUnload(NzConnection connection) {
		this.connection = connection;
	}

	/**
	 * Reads the 'u' payload (file name\0) and creates the local file, emptied.
	 */
	public void setUpUnload() throws SQLException {
		String method = "setUpUnload";
		connection.LOGGER.entry(getClass(), method);
		// The name is read before the open, so a failed open still leaves the stream past the 'u'
		// payload, and the error can name the file.
		fileName = connection.receiveString();
		try {
			out = new FileOutputStream(fileName);
		} catch (IOException e) {
			throw error(method, e);
		}
		connection.LOGGER.exit(getClass(), method);
	}

	/**
	 * Reads one 'U' payload: int32 EXTAB_SOCK_DATA, int32 n, n bytes appended to the file; or
	 * int32 EXTAB_SOCK_DONE, and the file is closed.
	 */
	public void unload() throws SQLException {
		String method = "unload";
		connection.LOGGER.entry(getClass(), method);
		int state = connection.receiveIntR(4);
		try {
			if (state == NzConstants.EXTAB_SOCK_DATA) {
				// The length is read before the bytes; a block of length 0 writes nothing.
				byte[] data = connection.receiveBytes(connection.receiveIntR(4));
				out.write(data);
			} else if (state == NzConstants.EXTAB_SOCK_DONE) {
				out.close();
			} else {
				// An unknown block type goes through the same catch as write errors: the file is
				// closed and the error is reported as a local-file error. Nothing after the type
				// word is read.
				throw new IOException("unexpected block type " + state);
			}
		} catch (IOException e) {
			// Close failures are ignored so that the original error is the one reported.
			try {
				out.close();
			} catch (IOException ignored) {
			}
			throw error(method, e);
		}
		connection.LOGGER.exit(getClass(), method);
	}

	/**
	 * Builds and logs the exception but returns it, so callers write "throw error(...)" and the
	 * compiler sees that branch end.
	 */
	private SQLException error(String method, IOException e) {
		SQLException etothrow = new NzSQLException("Cannot write the local file of the unload: " + e.getMessage() + " (" + fileName + ")", "HY000", 1100);
		connection.LOGGER.fatal(getClass(), method, etothrow);
		return etothrow;
	}
}
