/*
 * QueryExecutor sends SQL text to the backend over the connection's socket and parses the tagged
 * reply stream into result sets. execute calls sendQuery and then getNextResult, and update
 * refills an existing result set with its next batch of rows from the same stream. Each reply
 * message is one tag character and two 4-byte integers, which are read and dropped, followed by a
 * body whose layout depends on the tag. The connection's STATE field links the calls: sendQuery
 * checks it before sending and sets EXECUTING, and the read loops move it to FETCHING, EXECUTING
 * or CONNECTED as messages arrive. The loader and nzUnload fields carry setup from one message to
 * a later one.
 */
package org.cytevio.internal;

import java.sql.SQLException;

import org.cytevio.core.Encoding;
import org.cytevio.core.NzConstants;
import org.cytevio.error.NzSQLException;
import org.cytevio.error.NzUnknownBackendResponseException;
import org.cytevio.externaltable.Loader;
import org.cytevio.externaltable.NzUnload;
import org.cytevio.sql.NzConnection;
import org.cytevio.sql.NzPreparedStatament;
import org.cytevio.sql.NzResultSet;
import org.cytevio.sql.NzResultSetMetadata;
import org.cytevio.sql.NzStatement;

/**
 * 
 * Executes SQL queries on the Cytevio Backend Server
 * 
 * 
 */
public class QueryExecutor{

	/*
	 * Class Level Variables
	 */
	private final NzConnection connection;
	/**
	 * Set by a REMOTE_LOAD message and kept after that, so the wait loop in getNextResult and
	 * LOG_N_BAD_FILE handling use the last loader set up.
	 */
	private Loader loader=null;
	/**
	 * Created on REMOTE_UNLOAD_SETUP; a REMOTE_UNLOAD message uses the instance made by that
	 * earlier setup.
	 */
	private NzUnload nzUnload=null;

	/*
	 * Public API
	 */

	public QueryExecutor(NzConnection connection) {
		this.connection = connection;
	}

	/**
	 * Synchronized so that one thread's send and the reads that follow it are not interleaved with
	 * another thread's calls on this executor. The result is null when no column metadata arrived,
	 * as for a statement that returns no rows.
	 */
	public synchronized NzResultSet execute(NzStatement statement, NzQuery query)
	throws SQLException {
		String method="execute";
		connection.LOGGER.entry(getClass(), method, statement, query);
		
		// Send SQL to backend server
		sendQuery(query, statement);
		NzResultSet rs=getNextResult(statement);
		
		// Return result
		connection.LOGGER.exit(getClass(), method, rs);
		return rs;
	}

	/**
	 * Reads messages until a completion or ready-for-query message, or until a fetch limit is hit,
	 * so the returned result set may hold only its first batch; update reads the rest. Statement
	 * may be null, which turns off the timeout, the fetch limit and the statement callbacks.
	 */
	public synchronized NzResultSet getNextResult(NzStatement statement)
	throws SQLException {
		/*
		 * Declare variables
		 */
		String method="getNextResult";
		connection.LOGGER.entry(getClass(), method, statement);
		
		String error=null;
		boolean end=false;
		// The query timeout is in seconds and is turned into milliseconds, so 30 becomes 30000.
		long timeout=(statement==null)?0:(statement.getQueryTimeout()*1000);
		int fetchSize=(statement==null)?0:statement.getFetchSize();
		
		int counter=0;
		String responseMessage=null;
		NzResultSetMetadata metadata=null;
		NzResultSet rs=null;
		
		/*
		 * Receive results from server
		 */

		// If timeout is enabled, wait for data to be available
		if(timeout>0 && !connection.isDataAvailable(timeout)) {
			statement.cancel();
			SQLException e=new NzSQLException("cytevio.query.timeout.expired", "HYT00", 1116);
			connection.LOGGER.fatal(getClass(), method, e);
			throw e;
		}
		// Counter counts only row messages. With fetch size 5, the loop exits after the fifth row
		// even if more messages are queued.
		while((fetchSize==0 || counter<fetchSize) && !end) {
			/*
			 * Wait for data load to complete
			 */
			while (loader !=null && loader.isReading()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					connection.LOGGER.fatal(getClass(), method, e);
				}
			}
			
			char backendResponse=connection.receiveChar();
			connection.receiveIntR(4);
			connection.receiveIntR(4);
			connection.LOGGER.debug(getClass(), method, "Backend Response: "+backendResponse);
			switch(backendResponse) {
			case NzConstants.ASYNCHRONOUS_NOTIFY: // Notification
				connection.receiveInt(4);
				connection.receiveString(Encoding.UNICODE);
				break;
			case NzConstants.PG_ROW_TYPE_1: // Returns a binary tuple
			case NzConstants.PG_ROW_TYPE_2: // Returns a text tuple
				counter++;
				// Uses the metadata and result set built by a COLUMN_METADATA message read earlier
				// in this same call.
				rs.addRow(connection.receivePgTuple(metadata.getColumnCount()));
				break;
			case NzConstants.RESPONSE_MESSAGE: // Command Completed
				responseMessage=connection.receiveString(Encoding.UNICODE);
				connection.STATE=NzConnection.EXECUTING;
				if(statement!=null) {
					// A result set keeps the count at -1; any other statement counts 0 unless its
					// reply carries a count.
					statement.setUpdateCount(rs==null?0:-1);
					statement.setResponse(responseMessage);
				}
				end=true; 
				break; 
			// The error text is only stored here; it is thrown as HY000 right after the switch.
			case NzConstants.ERROR: // Error
				connection.STATE=NzConnection.EXECUTING;
				error=connection.receiveString(Encoding.UNICODE);
				connection.STATE=NzConnection.EXECUTING;
				break;
			case NzConstants.EMPTY_QUERY_RESPONSE:
				connection.receiveChar();
				break;
			case NzConstants.NOTICE: // Notice
				String notice=connection.receiveString(Encoding.UNICODE);
				connection.LOGGER.debug(getClass(), method, notice);
				connection.addWarning(notice);
				if(statement!=null) {
					statement.addWarning(notice);
				}
				break;
			case NzConstants.PORTAL_NAME: // PortalID
				String pname=connection.receiveString(Encoding.UNICODE);
				connection.LOGGER.debug(getClass(), method, "Portal Name: "+pname);
				break;
			// Each column descriptor starts a new result set, replacing any built earlier in this
			// call.
			case NzConstants.COLUMN_METADATA: // Returns a tuple descriptor for a binary tuple
				connection.STATE=NzConnection.FETCHING;
				if(statement!=null) {
					statement.setUpdateCount(-1);
				}
				ColumnMetadata metas[]=receiveColumnMetadata();
				metadata=new NzResultSetMetadata(connection, metas);
				rs=new NzResultSet(statement, metadata);
				break;
			case NzConstants.REMOTE_UNLOAD: // Unload data
				nzUnload.unload();
				break;
			// Adds the extra layout fields to metadata already built by COLUMN_METADATA, then
			// switches the result set to read rows in that format.
			case NzConstants.DBOS_TUPPLE_DESCRIPTION: // Execute SQL and expect Chunk Data back
				rs.makeItDbos();
				receiveDbosColumnMetadata(metadata);
				break;
			case NzConstants.DBOS_ROW: // Returns a binary tuple
				counter++;
				rs.addRow(connection.receiveDbosTuple(metadata));
				break;
			// For bulk load, the statement must be an NzPreparedStatament and the load runs on
			// this thread. Otherwise the loader runs on a new thread, and the wait loop above
			// holds back the next read until it stops reading.
			case NzConstants.REMOTE_LOAD: // Setup for Loading data
				loader=statement.getLoader();
				if(connection.isBulkLoad()) {
					if(loader.setUp()) {
						((NzPreparedStatament)statement).nzBulkLoad();
					}
				} else if(loader.setUp()) {
					(new Thread(loader)).start();
				}
				break;
			// Bulk load flags the error on the prepared statement; otherwise stopLoading is set
			// for the loader.
			case NzConstants.PARSER_ABORT: // Terminate Loading data
				connection.yieldToThread();
				if(connection.isBulkLoad()) {
					((NzPreparedStatament)statement).isExtTblLoadErrorOccurred(true);
				} else {
					connection.stopLoading=true;	
				}
				break;
			case NzConstants.READY_FOR_QUERY: // Server ready for next query
				connection.STATE=NzConnection.CONNECTED;
				end=true;
				if(statement!=null) {
					statement.setUpdateCount(-1);
				}
				break;
			case NzConstants.REMOTE_UNLOAD_SETUP:
				nzUnload = new NzUnload(connection);
				nzUnload.setUpUnload();
				break;
			// Both names are read without an explicit encoding, then a 4-byte state, and all three
			// go to the loader set up by an earlier REMOTE_LOAD.
			case NzConstants.LOG_N_BAD_FILE:
				int state;
				String logfileName;
				String logName;

				logName = connection.receiveString();
				logfileName = connection.receiveString();
				state =  connection.receiveIntR(4);
				loader.processLogs(logName,logfileName,state);
				break;
			// An unknown tag ends the read, since the length of its body is not known.
			default:
				SQLException e=new NzUnknownBackendResponseException(backendResponse);
				connection.LOGGER.fatal(getClass(), method, e);
				throw e;
			}
			// Checked after every message, so an error is thrown as soon as its text is read.
			// STATE was set to EXECUTING, so the next sendQuery clears whatever is still on the
			// socket.
			if(error!=null) {
				SQLException e=new NzSQLException(error, "HY000", 1100);
				connection.LOGGER.fatal(getClass(), method, e);
				throw e;
			}
			// A second stop, keyed to the result set's own fetch size: with fetch size 100, the
			// loop breaks once the row position reaches 100.
			if(rs!=null && rs.getFetchSize()>0 && rs.getRow()==rs.getFetchSize()) {
				// Fetch limit reached
				connection.LOGGER.info(getClass(), method, "Batch Break");
				break;
			}
		}
		
		connection.LOGGER.exit(getClass(), method, rs);
		return rs;
			
	}
	
	/**
	 * Empties the result set and reads its next batch with the same message handling as
	 * getNextResult, but only for row, completion, error, notice and ready-for-query tags. Any
	 * other tag, such as new column metadata, throws.
	 */
	public synchronized void update(NzResultSet rs) 
		throws SQLException {
		/*
		 * Declare variables
		 */
		String method="update";
		connection.LOGGER.entry(getClass(), method, rs);
		
		// Clean up the result set
		rs.clean();
		
		String error=null;
		boolean end=false;
		// The limit comes from the result set here, not from a statement.
		int fetchSize=rs.getFetchSize();
		int counter=0;
		String responseMessage=null;
		NzStatement statement=null;
		
		/*
		 * Receive results from server
		 */
		while((fetchSize==0 || counter<fetchSize) && !end) {
			// No timeout wait and no loader wait happen in this loop.
			char backendResponse=connection.receiveChar();
			connection.receiveIntR(4);
			connection.receiveIntR(4);
			connection.LOGGER.debug(getClass(), method, "Backend Response: "+backendResponse);
			
			switch(backendResponse) {
			case NzConstants.ASYNCHRONOUS_NOTIFY: // Notification
				connection.receiveInt(4);
				connection.receiveString(Encoding.UNICODE);
				break;
			case NzConstants.PG_ROW_TYPE_1: // Returns a binary tuple
			case NzConstants.PG_ROW_TYPE_2: // Returns a text tuple
				counter++;
				rs.addRow(connection.receivePgTuple(rs.getMetaData().getColumnCount()));
				break;
			case NzConstants.RESPONSE_MESSAGE: // Command Completed
				responseMessage=connection.receiveString(Encoding.UNICODE);
				connection.STATE=NzConnection.EXECUTING;
				statement=(NzStatement) rs.getStatement();
				statement.setResponse(responseMessage);
				end=true; 
				break; 
			case NzConstants.ERROR: // Error
				connection.STATE=NzConnection.EXECUTING;
				error=connection.receiveString(Encoding.UNICODE);
				connection.STATE=NzConnection.EXECUTING;
				break;
			case NzConstants.NOTICE: // Notice
				String notice=connection.receiveString(Encoding.UNICODE);
				connection.LOGGER.debug(getClass(), method, notice);
				connection.addWarning(notice);
				if(rs.getStatement()!=null) {
					((NzStatement)rs.getStatement()).addWarning(notice);
				}
				break;
			case NzConstants.DBOS_ROW: // Returns a binary tuple
				counter++;
				rs.addRow(connection.receiveDbosTuple((NzResultSetMetadata) rs.getMetaData()));
				break;
			case NzConstants.READY_FOR_QUERY: // Server ready for next query
				connection.STATE=NzConnection.CONNECTED;
				end=true;
				statement=(NzStatement) rs.getStatement();
				if(statement!=null) {
					statement.setUpdateCount(-1);
				}
				break;
			default:
				SQLException e=new NzUnknownBackendResponseException(backendResponse);
				connection.LOGGER.fatal(getClass(), method, e);
				throw e;
			}
			if(error!=null) {
				SQLException e=new NzSQLException(error, "HY000", 1100);
				connection.LOGGER.fatal(getClass(), method, e);
				throw e;
			}
			if(rs!=null && rs.getFetchSize()>0 && rs.getRow()==rs.getFetchSize()) {
				// Fetch limit reached
				connection.LOGGER.info(getClass(), method, "Batch Break");
				break;
			}
		}
			
		connection.LOGGER.exit(getClass(), method);
		
	}

	/*
	 * Private Methods
	 */
	private void sendQuery(NzQuery query, NzStatement statement)
	throws SQLException {
		/*
		 * Variables
		 */
		String method="sendQuery";
		// Parses the query if needed, checks that the connection can take a new query, then sends
		// it as one null-terminated string and marks the connection EXECUTING.
		connection.LOGGER.entry(getClass(), method, query);
		
		// Parse Query
		if(!query.isParsed()) {
			query=query.parse();
		}
		// Clean query of leading and trailing whitespace. A parameter not set fails here, before
		// the connection's state changes or anything is sent.
		String nativeQuery=query.toNativeString().trim();
		
		// Check connection state
		SQLException error=null;
		// NOT_CONNECTED fails. CANCELLED resets the socket and rolls back an open transaction.
		// EXECUTING clears leftover replies from the previous query. FETCHING fails with HY014
		// because unread rows are still on the socket. Any other state fails.
		switch(connection.STATE) {
		case NzConnection.NOT_CONNECTED:
			connection.LOGGER.debug(getClass(), method, "NOT CONNECTED");
			error=new NzSQLException("cytevio.con.closed", "08003", 1111);
			connection.LOGGER.fatal(getClass(), method, error);
			throw error;
		case NzConnection.CANCELLED:
			connection.LOGGER.debug(getClass(), method, "CANCELLED");
			connection.resetSocket();
			if(!connection.getAutoCommit()) {
				connection.rollback();
			}
			break;
		case NzConnection.CONNECTED:
			connection.LOGGER.debug(getClass(), method, "CONNECTED");
			break;
		case NzConnection.EXECUTING:
			connection.LOGGER.debug(getClass(), method, "EXECUTING");
			connection.clearSocket();
			break;
		case NzConnection.FETCHING:
			connection.LOGGER.debug(getClass(), method, "FETCHING");
			error=new NzSQLException("cytevio.max.stmt.handles", "HY014", 11403);
			connection.LOGGER.fatal(getClass(), method, error);
			throw error;
		default:
			error=new NzSQLException("cytevio.con.state.undefined", "HY000", 1117);
			connection.LOGGER.fatal(getClass(), method, error);
			throw error;
		}
		
		/*
		 * Create Query to Send to the Server
		 */
		connection.LOGGER.info(getClass(), method, "Sending query");
		
		// Initialize
		connection.sendChar(NzConstants.SEND_QUERY);
		// A 4-byte 1 follows the send tag before the query text.
		connection.sendInt(1, 4);
		
		// Impose Max Rows
		if(statement!=null && statement.getMaxRows()>0 && query.getQueryType()==NzQuery.QueryType.SELECT && 
				!NzQuery.containsLimitClause(nativeQuery)) {
			// Max rows applies only to a SELECT with no limit clause. One trailing semicolon is
			// dropped first, so "select * from t;" with max rows 10 is sent as "select * from t
			// limit 10".
			int lastIndex=nativeQuery.length()-1;
			if(nativeQuery.charAt(lastIndex)==';') {
				nativeQuery=nativeQuery.substring(0, lastIndex);
			}
			nativeQuery+=" limit "+statement.getMaxRows();
		}
		
		// Send final query
		connection.sendBytes(Encoding.UNICODE.encode(nativeQuery));
		// The zero byte ends the query string, and flush pushes it out before the state changes.
		connection.sendByte((byte)0);
		connection.flush();
		connection.STATE=NzConnection.EXECUTING;
		
		// Return
		connection.LOGGER.exit(getClass(), method);

	}

	/**
	 * Reads a 2-byte column count, then for each column its name, 4-byte type code, 2-byte length,
	 * 4-byte modifier and one nullability byte, in that order.
	 */
	private ColumnMetadata[] receiveColumnMetadata()
	throws SQLException {
		/*
		 * Declare variables
		 */
		String method="receiveColumnMetadata";
		connection.LOGGER.entry(getClass(), method);
		
		int size=connection.receiveIntR(2);
		connection.LOGGER.debug(getClass(), method, "Total Number of Columns: "+size);
		ColumnMetadata meta[]=new ColumnMetadata[size];
		for(int i=0; i<meta.length; i++) {
			meta[i]=new ColumnMetadata();
			meta[i].setName(connection.receiveString(Encoding.UNICODE));
			meta[i].setPgType(PgType.getPgType(connection.receiveIntR(4)));
			meta[i].setLength(connection.receiveIntR(2));
			meta[i].setModifier(connection.receiveIntR(4));
			int nullable=connection.receiveByte();
			// Map the backend flag to JDBC nullability (0 = no nulls, 1 = nullable, 2 = unknown)
			switch(nullable) {
				// A backend byte of 0 becomes 1, and a byte of 1 becomes 0; any other byte becomes
				// 2.
				case 0: nullable=1; break;
				case 1: nullable=0; break;
				default: nullable=2;
			}
			meta[i].setNullAllowed(nullable);
			connection.LOGGER.debug(getClass(), method, "Metadata: "+meta[i]);
		}
		
		// Return
		connection.LOGGER.exit(getClass(), method);
		return meta;
		
	}
	
	/**
	 * Reads nine 4-byte header fields, then nine 4-byte fields per column, then three trailing
	 * fields, in the stream's order. The column loop uses the count from the earlier column
	 * metadata and is indexed from 1, not from the field count read here.
	 */
	private void receiveDbosColumnMetadata(NzResultSetMetadata metadata )
	throws SQLException {
		metadata.setVersion(connection.receiveIntR(4));
		metadata.setNullsAllowed(connection.receiveIntR(4));
		metadata.setSizeWord(connection.receiveIntR(4));
		metadata.setSizeWordSize(connection.receiveIntR(4));
		metadata.setNumFixedFields(connection.receiveIntR(4));
		metadata.setNumVaryingFields(connection.receiveIntR(4));
		metadata.setFixedFieldsSize(connection.receiveIntR(4));
		
		metadata.setMaxRecordSize(connection.receiveIntR(4));
		metadata.setNumFields(connection.receiveIntR(4));
		for(int i=1; i<=metadata.getColumnCount(); i++) {
			ColumnMetadata column = metadata.getColumnMetadata(i);
			column.setType(NzType.getNzType(connection.receiveIntR(4)));
			column.setSize(connection.receiveIntR(4));
			column.setTrueSize(connection.receiveIntR(4));
			column.setOffset(connection.receiveIntR(4));
			column.setPhysField(connection.receiveIntR(4));
			column.setLogField(connection.receiveIntR(4));
			column.setNullAllowed(connection.receiveIntR(4));
			column.setFixedSize(connection.receiveIntR(4));
			column.setSpringField(connection.receiveIntR(4));
		}
		
		
		// These values must still be read from the server stream
		metadata.setDateStyle(connection.receiveIntR(4));
		metadata.setEuroDates(connection.receiveIntR(4));
		metadata.setDbCharset(connection.receiveIntR(4));
	}

}
