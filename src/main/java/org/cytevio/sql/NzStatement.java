package org.cytevio.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.cytevio.core.NzConstants;
import org.cytevio.error.NzFeatureNotSupportedException;
import org.cytevio.error.NzMethodNotImplementedException;
import org.cytevio.error.NzSQLException;
import org.cytevio.externaltable.Loader;
import org.cytevio.externaltable.NzLoad;
import org.cytevio.internal.NzQuery;
import org.cytevio.internal.NzSimpleQuery;
import org.cytevio.util.QueryLinkedList;

/**
 * <p>This is the basic class used when a standard, non-prepared, statement
 * is executed. The method execute() is used to execute SQL statement(s).</p>
 * 
 * <p>This class encapsulates the processing of multiple queries by using a
 * listing of individual {@link NzQuery queries}.
 * The addition of queries to the batch is done via the method addBatch()
 * defined as part of the JDBC specification. These queries are
 * executed via the method executeBatch()</p>
 */
public class NzStatement implements Statement, NzConstants {
	// attributes
	/** A reference to the current connection to the server. */
	protected NzConnection connection;
	/** 
	 * The update count indicates the number of rows deleted,
	 * updated, inserted or the result of a MOVE command. 
	 */
	protected int updateCount;
	/** The result set of the query. */
	protected NzResultSet set;
	/** 
	 * The current query.
	 */
	protected NzQuery query;

	/* CONFIG Attributes */
	/** Warnings are appended to this reference. */
	private SQLWarning warning = null;
	/** Maximum number of rows to retrieve. */
	private int maxRows;
	/** Query timeout. */
	private int queryTimeout;
	/** True if escape processing is enabled, false otherwise. */
	private boolean escapeProcessing = true; 
	
	// internal use
	/** The batch of queries to execute with this statement. */
	private final QueryLinkedList batch;
	/** The object used to handle external table copy-in and copy-out operations. */
	private final Loader loader;
	
	// constructor
	/**
	 * The constructor for this object.
	 * @param connection the current Connection object
	 */
	public NzStatement (NzConnection connection) {
		this.connection = connection;
		// -1 means no update count is available. The drain loop in close stops on this value.
		updateCount = -1;
		batch = new QueryLinkedList();
		loader = new NzLoad(connection);
	}
	
	// methods
	/**
	 * Append the warning to the current list of warnings, which are the 
	 * warnings that need to be returned to the client.
	 */
	public void addWarning(String msg){
		final String method = "addWarning";
		connection.LOGGER.entry(getClass(), method, msg);
		// setNextWarning adds to the end of the chain, so warnings keep the order in which they
		// were added.
		if(warning != null){
			// this exists already - add another one to the chain
			warning.setNextWarning(new SQLWarning(msg));
		} else {
			warning = new SQLWarning(msg);
		}			
		connection.LOGGER.exit(getClass(), method);
	}

	/**
	 * Add the specified query to the batch. A query is only added after it
	 * has been parsed.
	 * 
	 * @param sql the set of SQL commands (including parameter markers) to 
	 * execute
	 * @exception SQLException if the SQL cannot be parsed
	 */
    @Override
	public void addBatch(final String sql) throws SQLException {
		final String method = "addBatch";
		connection.LOGGER.entry(getClass(), method, sql);
	    // The SQL is parsed when added, so a parse error surfaces from addBatch and nothing is
	    // appended.
	    batch.append(new NzSimpleQuery(sql).parse());
		connection.LOGGER.exit(getClass(), method);
	}

	/**
	 * This executes all queries in the batch. It is the JDBC equivalent 
	 * of performing executeX() an equivalent number of times.
	 * @return a vector of update counts. It should be the same length as the
	 * number of queries in the batch
	 * @exception SQLException if the call to executeX() returned a result set
	 */
    @Override
	public int[] executeBatch() throws SQLException {
		checkClosed();
		final String method = "executeBatch";
		connection.LOGGER.entry(getClass(), method);
		// The array is sized before iteration, so counts[i] matches the i-th query in append
		// order.
		final int[] counts = new int[batch.size()];
		connection.LOGGER.debug(getClass(), method, "BATCH SIZE: " +counts.length);
		int index = 0;
		// Each batch entry is assigned to the query field before running, because _execute reads
		// the field rather than a parameter. If any entry returns a result set, the exception
		// stops the loop and the counts gathered so far are not returned.
		while ((query = batch.next()) != null){
			counts[index++] = _executeUpdate();
		}
		// cleanup to ensure we don't issue the last statement of the batch again
		this.query = null;
		connection.LOGGER.exit(getClass(), method, counts);
		return counts;
	}

	/**
	 * Clear the list of queries in the batch. This will remove all elements
	 * contained in the internal list, effectively empty from the batch all
	 * available queries.
	 */
    @Override
	public void clearBatch() throws SQLException {
		checkClosed();
		connection.LOGGER.entry(getClass(), "clearBatch");
		batch.clear();
		connection.LOGGER.exit(getClass(), "clearBatch");
	}

	/**
	 * Cancel the query.
	 */
    @Override
	public void cancel() throws SQLException {
		checkClosed();
		connection.LOGGER.entry(getClass(), "cancel");
		connection.cancel();
		connection.LOGGER.exit(getClass(), "cancel");
	}

	/**
	 * Clear the list of pending warnings.
	 */
    @Override
	public void clearWarnings() throws SQLException {
		checkClosed();
		connection.LOGGER.entry(getClass(), "clearWarnings");
		warning = null;
		connection.LOGGER.exit(getClass(), "clearWarnings");
	}

	/**
	 * Close the statement, removing any result sets associated with this class.
	 */
    @Override
	public void close() throws SQLException {
		final String method = "close";
		connection.LOGGER.entry(getClass(), method);
		// clean-up resultset(s) on the wire 
		connection.LOGGER.info(getClass(), method, "Clearing the socket....");
		while (getMoreResults()||getUpdateCount()!=-1);
		if (set != null)
			set.close();
		// The exit is logged before the connection is cleared because LOGGER is reached through
		// the connection.
		connection.LOGGER.exit(getClass(), method);
		set = null;
		// A null connection is what checkClosed tests, so every method that calls it fails with
		// the closed-statement error from here on.
		connection = null;
		// Explicitly call the GC
		System.gc();
	}

	/**
	 * Execute a statement and check if it returned a result set. This is
	 * generally used when the user does not know what type of query will 
	 * be executed because it uses dynamic SQL.
	 * 
	 * @param sql the statement(s) to be executed
	 * @return true if the executed query returned a result set, false if no
	 * result set was returned
	 */
    @Override
	public boolean execute(final String sql) throws SQLException {
		checkClosed();
		final String method = "execute";
		connection.LOGGER.entry(getClass(), method, sql);
		query = new NzSimpleQuery(sql);
		// set escape processing
		query.setEscapeProcessing(escapeProcessing);
		final boolean value = _execute();
		connection.LOGGER.exit(getClass(), method, Boolean.valueOf(value));
		return value;
	}

	/**
	 * Execute a statement and check if it returned a result set.
	 * 
	 * @param sql the statement(s) to be executed
	 * @return true if the executed query returned a result set, false if no
	 * result set was returned
	 * @exception SQLException always, this method is not supported
	 */
    @Override
	public boolean execute(final String sql, final int autoGeneratedKeys)
	throws SQLException {
		throw new NzMethodNotImplementedException("NzStatement", "execute(String,int)");
	}

	/**
	 * Execute a statement and check if it returned a result set.
	 * 
	 * @param sql the statement(s) to be executed
	 * @return true if the executed query returned a result set, false if no
	 * result set was returned
	 * @exception SQLException always, this method is not supported
	 */
    @Override
	public boolean execute(final String sql, final int[] columnIndexes)
	throws SQLException {
		throw new NzMethodNotImplementedException("NzStatement", "execute(String,int[])");
	}

	/**
	 * Execute a statement and check if it returned a result set.
	 * 
	 * @param sql the statement(s) to be executed
	 * @return true if the executed query returned a result set, false if no
	 * result set was returned
	 * @exception SQLException always, this method is not supported
	 */
    @Override
	public boolean execute(final String sql, final String[] columnNames)
	throws SQLException {
		throw new NzMethodNotImplementedException("NzStatement", "execute(String,String[])");
	}

	/**
	 * Execute a select statement and return a result set. Perform checks on 
	 * the query before executing the query.
	 * 
	 * @return the result set returned
	 * @exception SQLException if the query does not return a result set, i.e.
	 * an update statement (INSERT, DELETE, UPDATE, MOVE)
	 */
    @Override
	public ResultSet executeQuery(String sql) throws SQLException {
		checkClosed();
		final String method = "executeQuery";
		connection.LOGGER.entry(getClass(), method, sql);
		// turn this into a NzQuery object
		query = new NzSimpleQuery(sql);
		// set escape processing
		query.setEscapeProcessing(escapeProcessing);
		// When no result set comes back the SQL has already run on the server; only the return
		// path fails.
		if (_execute()) { 
			connection.LOGGER.exit(getClass(), method, set); 
			return set; 
		}
		final SQLException etothrow = new NzSQLException("cytevio.bad.query.result","HY000", 11401);
		connection.LOGGER.fatal(getClass(), method, etothrow);
		throw etothrow;
	}

	/**
	 * Execute an update statement and return an update count. Perform checks
	 * on the query before executing the query.
	 * 
	 * @return the update count
	 */
    @Override
	public int executeUpdate(final String sql) throws SQLException {
		checkClosed();
		final String method = "executeUpdate";
		connection.LOGGER.entry(getClass(), method, sql);
		query = new NzSimpleQuery(sql);
		// set escape processing
		query.setEscapeProcessing(escapeProcessing);
		final int number = _executeUpdate();
		connection.LOGGER.exit(getClass(), method, Integer.valueOf(number));
		return number;
	}

	/**
	 * Execute an update statement and return an update count.
	 * 
	 * @return the update count
	 * @exception SQLException always, this method is not supported
	 */
    @Override
	public int executeUpdate(final String sql, final int autoGeneratedKeys)
	throws SQLException {
		throw new NzMethodNotImplementedException("NzStatement",
			"executeUpdate(String,int)");
	}

	/**
	 * Execute an update statement and return an update count.
	 * 
	 * @return the update count
	 * @exception SQLException always, this method is not supported
	 */
    @Override
	public int executeUpdate(final String sql, final int[] columnIndexes)
	throws SQLException {
		throw new NzMethodNotImplementedException("NzStatement",
			"executeUpdate(String,int[])");
	}

	/**
	 * Execute an update statement and return an update count.
	 * 
	 * @return the update count
	 * @exception SQLException always, this method is not supported
	 */
    @Override
	public int executeUpdate(final String sql, final String[] columnNames)
	throws SQLException {
		throw new NzMethodNotImplementedException("NzStatement",
			"executeUpdate(String,String[])");
	}

	/**
	 * Getter for the current connection used to talk to the server. This 
	 * should be used with caution.
	 * 
	 * @return the current connection
	 */
    @Override
	public Connection getConnection() throws SQLException {
		checkClosed();
		return connection;
	}

	/**
	 * Getter for the fetch direction for the result set.
	 * 
	 * @return the default direction as supported by the implementation
	 * @see NzResultSet#getFetchDirection()
	 */
    @Override
	public int getFetchDirection() throws SQLException {
		checkClosed();
		return ResultSet.FETCH_FORWARD;
	}

	/**
	 * Getter for the default number of records to return in a fetch.
	 * 
	 * @return the default size
	 */
    @Override
	public int getFetchSize() throws SQLException {
		checkClosed();
		return connection.getDatasource().getBatchSize();
	}

	/**
	 * Getter for the result set holding generated keys.
	 * 
	 * @return the result set
	 * @exception SQLException always, this method is not supported
	 */
    @Override
	public ResultSet getGeneratedKeys() throws SQLException {
		throw new NzMethodNotImplementedException("NzStatement",
		"getGeneratedKeys()");
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMaxFieldSize()
	 */
    @Override
	public int getMaxFieldSize()
	throws SQLException {
		checkClosed();
		// this cannot be changed internally
		return 32768;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMaxRows()
	 */
    @Override
	public int getMaxRows()
	throws SQLException {
		// This getter and the other plain getters below skip checkClosed, so they still answer
		// after close.
		return maxRows;
	}

	/**
	 * Moves to this statement's next result. The current 
	 * <code>ResultSet</code> object is closed.
	 * 
	 * @exception SQLException if a database access error occurs.
	 * @see java.sql.Statement#getMoreResults()
	 */
    @Override
	public boolean getMoreResults() throws SQLException {
		final String method = "getMoreResults";
		connection.LOGGER.entry(getClass(), method);

		// The current set is closed first, so a set handed out earlier cannot be read after this
		// call, whatever the return value.
		if (set != null)
			set.close();
		// No current result, neither a set nor an update count, means nothing follows.
		final boolean current = (set != null || updateCount != -1);
		updateCount = -1;

		if (!current){
			connection.LOGGER.exit(getClass(), method, Boolean.valueOf(false));
			return false;
		}
		
		// Only a query parsed as BATCH can carry further results. Any other query ends the
		// sequence here and drops the set reference.
		if (query.getQueryType() != NzQuery.QueryType.BATCH){
			connection.LOGGER.exit(getClass(), method, Boolean.valueOf(false));
			set = null;
			return false;
		}

		// With connection STATE CONNECTED no further result is fetched. With STATE FETCHING the set
		// is closed once more before the next one is read.
		if(connection.STATE == NzConnection.CONNECTED){
			connection.LOGGER.exit(getClass(), method, Boolean.valueOf(false));
			set = null;
			return false;
		}
						
		if(connection.STATE == NzConnection.FETCHING)
			set.close();

		// This statement is passed along so that the next result can be attached to it. A null
		// return ends the sequence and also leaves set null.
		set = connection.getNextResult(this);
		final boolean value = (set != null);
						
		connection.LOGGER.exit(getClass(), method, Boolean.valueOf(value));
		return value;
	}

	/**
	 * Getter for the next result in a multi-result request.
	 * 
	 * @exception SQLException always, this method is not supported
	 */
    @Override
	public boolean getMoreResults(final int current) throws SQLException {
		throw new NzMethodNotImplementedException ("NzStatement", 
			"getMoreResults(int)");
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getQueryTimeout()
	 */
    @Override
	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	/**
	 * Getter for the current result set. 
	 * 
	 * @see java.sql.Statement#getResultSet()
	 */
    @Override
	public ResultSet getResultSet() throws SQLException {
		return set;
	}

	/**
	 * Getter for the concurrency attribute (read-only vs. updatable)
	 * 
	 * @return the concurrency attribute, the only value supported by the
	 * Cytevio product is READ ONLY 
	 * @see NzResultSet#getConcurrency()
	 */
    @Override
	public int getResultSetConcurrency() throws SQLException {
		// With no current set the statement reports the read-only default instead of asking a
		// result set.
		return (set == null) ? ResultSet.CONCUR_READ_ONLY
			: set.getConcurrency();
	}

	/**
	 * Getter for the result set holdability (is it closed after a commit or
	 * is it retained).
	 * 
	 * @return always CLOSE_CURSORS_AT_COMMIT
	 */
    @Override
	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	/**
	 * Getter for the current result type.
	 * 
	 * @return the result type as supported by the implementation
	 * @see NzResultSet#getType()
	 */
    @Override
	public int getResultSetType() throws SQLException {
		// With no current set the statement reports forward-only instead of asking a result set.
		return (set == null) ? ResultSet.TYPE_FORWARD_ONLY: set.getType();
	}

	/**
	 * Getter for the current update count.
	 * 
	 * @return the update count which was returned when the query was 
	 * executed
	 */
    @Override
	public int getUpdateCount() throws SQLException {
		return updateCount;
	}

	/**
	 * Retrieves the first warning reported by calls on this <code>Statement</code>
	 * method. Subsequent <code>Statement</code> object warnings will be chained
	 * to this <code>SQLWarning</code> object.
	 * 
	 * @return the first <code>SQLWarning</code> object or <code>null</code>
	 * if there are none
	 */
    @Override
	public SQLWarning getWarnings() throws SQLException {
		return warning;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setCursorName(java.lang.String)
	 */
    @Override
	public void setCursorName(final String name) throws SQLException {
		final String method = "setCursorName";
		connection.LOGGER.entry(getClass(), method);
		// The name argument is neither kept nor checked.
		connection.LOGGER.info(getClass(), method, 
			"The cursor name is not stored since " +
			"the database does not support positioned updates/deletes");
		connection.LOGGER.exit(getClass(), method);
	}
		
	/* (non-Javadoc)
	 * @see java.sql.Statement#setEscapeProcessing(boolean)
	 */
    @Override
	public void setEscapeProcessing(final boolean enable) throws SQLException {
		escapeProcessing = enable;
	}

	/**
	 * Set the direction in which data is read from the result set. The 
	 * allowed values are:
	 * <ul>
	 * <li>0x03E8 (1000) - FETCH_FORWARD<li>
	 * </ul>
	 * 
	 * @param direction the direction in which data is traversed
	 */
    @Override
	public void setFetchDirection(final int direction) throws SQLException {
		// Only FETCH_REVERSE and FETCH_UNKNOWN are rejected. Every other value is accepted without
		// being stored, and getFetchDirection always reports FETCH_FORWARD.
		switch (direction) {
			case ResultSet.FETCH_REVERSE:
			case ResultSet.FETCH_UNKNOWN: {
				final SQLException etothrow = new NzSQLException(
					"cytevio.res.invalid.fetch.direction", "HY000", 11427);
				connection.LOGGER.fatal(getClass(), "setFetchDirection", etothrow);
				throw etothrow;
			}
		}
	}

	/**
	 * Set the number of rows to read in a single call.
	 * 
	 * @param rows the number of rows to read in from the database in a single
	 * batch
	 * @see java.sql.Statement#setFetchSize(int)
	 */
    @Override
	public void setFetchSize(final int rows) throws SQLException {
		if(rows < 0){
			final SQLException etothrow = new NzSQLException(
			"cytevio.invalid.fetch.size", "HY000", 11424);
			connection.LOGGER.fatal(getClass(), "setFetchSize", etothrow);
			throw etothrow;
		} else if (getMaxRows() > 0 && rows > getMaxRows()){
			final SQLException etothrow = new NzSQLException(
			"cytevio.invalid.fetch.size", "HY000", 11425);
			connection.LOGGER.fatal(getClass(), "setFetchSize", etothrow);
			throw etothrow;
		}
		// The size is stored on the connection's datasource, not on this statement. getFetchSize
		// reads it back from there.
		connection.getDatasource().setBatchSize(rows);
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setMaxFieldSize(int)
	 */
    @Override
	public void setMaxFieldSize(final int max) throws SQLException {
		if (max < 0) {
			final SQLException e = new NzSQLException(
				"cytevio.max.field.size.neg", "HY000", 11405);
			connection.LOGGER.fatal(getClass(), "setMaxFieldSize", e);
			throw e;
		}

		// this can never be set
		addWarning("An attempt to setMaxFieldSize() failed " +
			"- compile time default in force.");
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setMaxRows(int)
	 */
    @Override
	public void setMaxRows(final int max) throws SQLException {
		if (max < 0) {
			final SQLException etothrow = new NzSQLException(
				"cytevio.max.rows.neg", "HY000", 11404);
			connection.LOGGER.fatal(getClass(), "setMaxRows", etothrow);
			throw etothrow;
		}

		// Zero is accepted here. setFetchSize only applies its upper bound when this value is
		// positive.
		maxRows = max;
	}

	/**
	 * Defines the query timeout for this statement.
	 * 
	 * @param seconds the time to wait before a query fails
	 * @see java.sql.Statement#setQueryTimeout(int)
	 */
    @Override
	public void setQueryTimeout(final int seconds) throws SQLException {
		if (seconds < 0) {
			final SQLException etothrow = new NzSQLException(
				"cytevio.query.timeout.neg","HY000", 11402);
			connection.LOGGER.fatal(getClass(), "setMaxRows", etothrow);
			throw etothrow;
		}

		queryTimeout = seconds;
	}

    // implementation specific methods
	/**
	 * Execute a statement and check if it returned a result set. This method
	 * is used by executeQuery() and execute().
	 * 
	 * @return true if the call returned a result set
	 */
	protected boolean _execute() throws SQLException {
		// check if query is null
		if (query == null) {
			final SQLException etothrow = new NzSQLException(
				"cytevio.stmt.nullquery", "HY009", 11450);
			connection.LOGGER.fatal(getClass(), "_execute", etothrow);
			throw etothrow;
		}
		// process the SQL 
		query = query.parse();
		// The set is overwritten even when null, so a null here is exactly the "no result set"
		// case reported to callers.
		set = connection.execute(this, query);
		return set != null;
	}

	/**
	 * Execute a statement and return an update count. This method is used
	 * by executeBatch() and executeUpdate().
	 * 
	 * @return integer update count
	 */
	protected int _executeUpdate() throws SQLException {
		// A result set in an update path is an error. It is closed before throwing so the
		// statement is not left holding an open set.
		if (_execute()) {
			if (set != null)
				set.close();
			final SQLException etothrow = new NzSQLException(
				"cytevio.bad.query.result","HY000", 11401);
			connection.LOGGER.fatal(getClass(), "_executeUpdate", etothrow);
			throw etothrow;
		}
		connection.LOGGER.exit(getClass(), "_executeUpdate", Integer.valueOf(updateCount));
		// The count of this query's reply: 0 when it carries none.
		return updateCount;
	}

	/**
	 * Set the update count returned. The update count can only exist for
	 * non-select statements.
	 * 
	 * @param updateCount the new update count
	 */
	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;	
	}

	/**
	 * Set the DML response for this statement. The response is processed to
	 * determine the type of statement and how many records were modified.
	 * This is then stored in the update count attribute.
	 * 
	 * @param message the response message returned
	 */
	public void setResponse(String message) throws SQLException {
		final String method = "setResponse";
		connection.LOGGER.entry(getClass(), method, message);
		// A null message leaves the update count unchanged. So does any message not starting with
		// one of the four keywords below.
		if (message == null) 
			return;

		// Trimming keeps a trailing blank from making the last token empty: "UPDATE 3 " would
		// otherwise yield "" and fail to parse.
		message = message.trim();
		try {
			if (message.startsWith("INSERT") 
				|| message.startsWith("UPDATE")
				|| message.startsWith("DELETE") 
				|| message.startsWith("MOVE")) {
				// The count is the token after the last space, so "INSERT 0 5" and "DELETE 5" both
				// give 5. A count beyond the int range makes Integer.parseInt throw, and that is
				// reported as the update-count range error below.
				updateCount = Integer.parseInt(message.substring(1 + message.lastIndexOf(' ')));
			}
			
			if (message.startsWith("INSERT")){
				// The parsed value is discarded; the call only checks that the token between the
				// first and last space is numeric. For "INSERT 0 5" that token is "0". A
				// non-numeric token raises the same error as an oversized count.
				Long.parseLong(message.substring(1 + message.indexOf(' '), message.lastIndexOf(' ')));
			}			
		} catch (NumberFormatException nfe) {
			// the count in the response could not be parsed as an int
			final SQLException etothrow = new NzSQLException("cytevio.update.count.exceed.int.range",
				"HY000", 1012);
			connection.LOGGER.fatal(getClass(), "setResponse", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method);
	}
	/**
	 * Checks the status of the connection that this statement is linked to.
	 * @throws SQLException if the connection is closed
	 */
	protected void checkClosed() throws SQLException{
		// Only close sets connection to null, so this check means the statement was closed, not
		// that the server link dropped.
		if (connection == null) {
			throw new NzSQLException("cytevio.stmt.closed","HY000", 11400);
		}		
	}

	/**
	 * A statement is closed once close has cleared its connection.
	 */
    @Override
	public boolean isClosed() throws SQLException {
		return connection == null;
	}

	/**
	 * Statements are not pooled, so the hint is not kept.
	 */
    @Override
	public void setPoolable(final boolean poolable) throws SQLException {
		checkClosed();
	}

    @Override
	public boolean isPoolable() throws SQLException {
		checkClosed();
		return false;
	}

    @Override
	public void closeOnCompletion() throws SQLException {
		throw new NzFeatureNotSupportedException("closeOnCompletion()");
	}

    @Override
	public boolean isCloseOnCompletion() throws SQLException {
		checkClosed();
		return false;
	}

    @Override
	public boolean isWrapperFor(final Class<?> iface) throws SQLException {
		throw new NzFeatureNotSupportedException("isWrapperFor()");
	}

    @Override
	public <T> T unwrap(final Class<T> iface) throws SQLException {
		throw new NzFeatureNotSupportedException("unwrap()");
	}

	/**
	 * Returns an object used to write to and read from tables and 
	 * external tables on the server. 
	 * @return an object that implements the interface {@link Loader}
	 */
	public Loader getLoader() {
		// The same Loader is returned for the statement's whole life. It was built with the
		// connection given to the constructor, and close does not clear it.
		return loader;
	}
}
