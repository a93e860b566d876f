/*
 * Runs a remote load in two phases on one connection. setUp reads the file name the server sent
 * and opens the file. run then streams the file as length-prefixed blocks and ends with
 * EXTAB_SOCK_DONE. The reading flag and the connection's loading and stopLoading fields are the
 * state shared with the reply reader and with stopping; run checks stopLoading before each block.
 * processLogs stands apart from the load and appends log bytes sent by the server to a local file.
 */
package org.cytevio.externaltable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.cytevio.core.Encoding;
import org.cytevio.core.NzConstants;
import org.cytevio.error.NzSQLException;
import org.cytevio.sql.NzConnection;

/**
 * Remote load: sends a local file to the server as EXTAB_SOCK_DATA blocks, then EXTAB_SOCK_DONE.
 */
public class NzLoad implements Loader {

	/**
	 * Each EXTAB_SOCK_DATA block carries at most 8192 bytes of the file; the last block may be
	 * shorter.
	 */
	private static final int BLOCK_SIZE = 8192;

	private final NzConnection connection;
	private InputStream in;
	/**
	 * Volatile because it is set in setUp, cleared by run on the loader thread, and read through
	 * isReading by another thread.
	 */
	private volatile boolean reading = false;

	public NzLoad(NzConnection connection) {
		this.connection = connection;
	}

	public boolean isReading() {
		return reading;
	}

	public boolean setUp() throws SQLException {
		String method = "setUp";
		connection.LOGGER.entry(getClass(), method);
		// A cancel or an 'x' of an earlier statement may have left the flag set.
		connection.stopLoading = false;
		// The file name is read from the stream in both modes, so the stream stays in step even
		// though bulk mode ignores it.
		String fileName = connection.receiveString();
		connection.LOGGER.debug(getClass(), method, "Load file: " + fileName);
		if (connection.isBulkLoad()) {
			// The prepared statement's batch is the data.
			connection.LOGGER.exit(getClass(), method, true);
			// In bulk mode no file is opened, so in stays null and reading stays false; run
			// depends on in.
			return true;
		}
		try {
			in = new FileInputStream(fileName);
		} catch (IOException e) {
			// The message of FileNotFoundException names the file and the reason.
			String reason = "Cannot open the local file to load: " + e.getMessage();
			connection.LOGGER.fatal(getClass(), method, reason);
			// The error reply is int32 EXTAB_SOCK_ERROR, int32 byte length, then the reason as
			// Encoding.UNICODE bytes. It is flushed at once because no data will follow, and false
			// tells the caller not to start run.
			byte[] bytes = Encoding.UNICODE.encode(reason);
			connection.sendInt(NzConstants.EXTAB_SOCK_ERROR, 4);
			connection.sendInt(bytes.length, 4);
			connection.sendBytes(bytes);
			connection.flush();
			connection.LOGGER.exit(getClass(), method, false);
			return false;
		}
		// Set before the thread starts, so that the reply reader waits for it.
		reading = true;
		connection.LOGGER.exit(getClass(), method, true);
		return true;
	}

	public void run() {
		String method = "run";
		connection.LOGGER.entry(getClass(), method);
		connection.loading = true;
		try {
			byte[] buf = new byte[BLOCK_SIZE];
			int n;
			// stopLoading is tested before read, so a stop never takes another block from the
			// file. read returning -1 or 0 ends the loop. A 20000-byte file goes as blocks of
			// 8192, 8192 and 3616.
			while (!connection.stopLoading && (n = in.read(buf)) > 0) {
				connection.sendInt(NzConstants.EXTAB_SOCK_DATA, 4);
				connection.sendInt(n, 4);
				connection.sendBytes(buf, 0, n);
			}
			// Also after a stop, so that the server's read of the data ends.
			connection.sendInt(NzConstants.EXTAB_SOCK_DONE, 4);
			connection.flush();
		} catch (IOException | SQLException e) {
			// run cannot throw checked exceptions, so failures are only logged, and the DONE
			// marker may then not have been sent.
			connection.LOGGER.fatal(getClass(), method, e);
		} finally {
			// Resets the shared flags even after a failure, so a later statement sees neither
			// loading nor a pending stop. reading is cleared last, so the waiting reply reader
			// resumes only after the file is closed.
			try {
				in.close();
			} catch (IOException e) {
				connection.LOGGER.fatal(getClass(), method, e);
			}
			in = null;
			connection.loading = false;
			connection.stopLoading = false;
			reading = false;
		}
		connection.LOGGER.exit(getClass(), method);
	}

	public void processLogs(String logName, String logFileName, int state) throws SQLException {
		String method = "processLogs";
		connection.LOGGER.entry(getClass(), method, logName, logFileName, state);
		// Only EXTAB_SOCK_DATA carries a payload, so any other state returns without reading from
		// the stream.
		if (state != NzConstants.EXTAB_SOCK_DATA) {
			connection.LOGGER.exit(getClass(), method);
			return;
		}
		// The 4-byte length is read before the bytes, which fixes how much of the stream this
		// message takes.
		int length = connection.receiveIntR(4);
		// Read in full before writing, so that a failed write leaves the stream in step.
		byte[] data = connection.receiveBytes(length);
		// A relative name is relative to the current directory; the server names the LOGDIR.
		try (OutputStream out = new FileOutputStream(logFileName, true)) {
			// The file is opened in append mode, so successive 'e' blocks of the same log build up
			// in one file; it is created if absent.
			out.write(data);
		} catch (IOException e) {
			// Thrown only after the whole payload has been consumed, so the connection can still
			// read the next message.
			SQLException etothrow = new NzSQLException("Cannot write the " + logName + " log: " + e.getMessage(), "HY000", 1100);
			connection.LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}
		connection.LOGGER.exit(getClass(), method);
	}
}
