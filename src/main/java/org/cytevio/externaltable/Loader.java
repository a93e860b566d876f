package org.cytevio.externaltable;

import java.sql.SQLException;

/**
 * Sends a local file to the server for a remote load ('l') and writes the load's logs ('e').
 * QueryExecutor calls setUp on 'l', then runs the loader on its own thread (or, in bulk mode,
 * lets the prepared statement write the data).
 */
public interface Loader extends Runnable {

	/**
	 * @return true while the loader thread is sending data, so that the reply reader waits
	 */
	boolean isReading();

	/**
	 * Reads the 'l' payload (file name\0) and prepares the data.
	 * @return true when the data can be sent, false when the server was told it cannot
	 */
	boolean setUp() throws SQLException;

	/**
	 * Reads the rest of an 'e' payload (int32 n, n bytes, when state is EXTAB_SOCK_DATA) and writes
	 * the bytes to the client file named by the server.
	 */
	void processLogs(String logName, String logFileName, int state) throws SQLException;
}
