/*
 * Implements a JDBC connection over a binary socket protocol: open() validates the datasource,
 * opens an NzSocket, and runs the Initializer's version negotiation, handshake (with an optional
 * TLS upgrade), authentication and ready-for-query wait before any SQL is sent. After that,
 * session setup and all statement execution go through execute(), which in manual-commit mode puts
 * a begin with the isolation level ahead of the first statement of each transaction. Low-level
 * send and receive helpers, including two row decoders, wrap the socket's IOExceptions in
 * SQLExceptions and are public for use elsewhere in the driver. Connection-wide mutable state
 * lives in public fields: STATE, transactionBegun, the warning chain, pid and ckey, and the
 * loading flags.
 */
package org.cytevio.sql;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.nio.channels.UnresolvedAddressException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.cytevio.Driver;
import org.cytevio.core.Encoding;
import org.cytevio.core.NzConstants;
import org.cytevio.datasource.NzDatasource;
import org.cytevio.error.NzFeatureNotSupportedException;
import org.cytevio.error.NzMethodNotImplementedException;
import org.cytevio.error.NzSQLException;
import org.cytevio.error.NzUnknownBackendResponseException;
import org.cytevio.internal.ColumnMetadata;
import org.cytevio.internal.MD5encrypt;
import org.cytevio.internal.NzFeature;
import org.cytevio.internal.NzNumeric;
import org.cytevio.internal.NzQuery;
import org.cytevio.internal.NzSimpleQuery;
import org.cytevio.internal.NzSocket;
import org.cytevio.internal.NzType;
import org.cytevio.internal.ParseException;
import org.cytevio.internal.PgProtocol;
import org.cytevio.internal.QueryExecutor;
import org.cytevio.internal.Tuple;
import org.cytevio.internal.UnixCrypt;
import org.cytevio.logging.LogLevel;
import org.cytevio.logging.Logger;
import org.cytevio.logging.LoggerFactory;
import org.cytevio.logging.LoggerType;
import org.cytevio.util.ComProtocol;
import org.cytevio.util.NzSecurityLevel;

public class NzConnection  implements Connection{
	private final NzDatasource datasource;
	/**
	 * Created in open() from the datasource's logger settings, and nearly every method logs
	 * through it, so open() has to run before most other calls.
	 */
	public Logger LOGGER;
	private final Initializer INITIALIZER;
	/**
	 * Protocol version proposed to the server during negotiation. It is replaced by the server's
	 * digit when the server answers NEGOTIATE, and is compared against 3 both for the SSL step and
	 * for the only-secured rule.
	 */
	private int comProtocolVersion = 3;
	private Driver driver;
	private PgProtocol pgProtocol;
	/**
	 * Backend process id and key, filled in from the key-data message during readyForQuery.
	 * cancel() sends both on a separate socket to identify this session.
	 */
	public int pid;
	public int ckey;
	private int databaseMajorVersion;
	private int databaseVersion;
	private int databaseMinorVersion;
	  private String about;
	/**
	 * Becomes true once execute() has sent a begin in manual-commit mode. commit() and rollback()
	 * clear it, and setAutoCommit() uses it to decide whether an open transaction must be
	 * committed before switching.
	 */
	public boolean transactionBegun = false;
	public SQLWarning warning = null;
	/**
	 * Starting scratch buffer for receiveString. When a string outgrows it, a larger local copy is
	 * used for that call only, so this field always keeps its 8192 bytes.
	 */
	private byte [] buffer = new byte[8192];
	/**
	 * cancel() sets stopLoading before it sends the cancel request. While loading is also true,
	 * yieldToThread() blocks until other code clears stopLoading.
	 */
	public boolean stopLoading;
	public boolean loading = false;
	private NzSocket socket;
	
	public static final short NOT_CONNECTED = 0;
	public static final short CONNECTED = 1;
	public static final short EXECUTING = 2;
	public static final short FETCHING = 3;
	public static final short CANCELLED = 4;
	public static final short INITIALIZING = 5;
	/**
	 * Coarse connection state taken from the constants above: open() sets CONNECTED after the
	 * handshake, resetSocket() restores CONNECTED, and cancel() sets CANCELLED.
	 */
	public short STATE = NOT_CONNECTED;
	private QueryExecutor executor;
	private boolean upperCase;
	private NzDatabaseMetadata metadata;
	private int isolationLevel;
	/**
	 * Built from the JVM's data-model property, for example "64-BIT". If the property is absent,
	 * the text becomes "null-BIT".
	 */
	private static final String PROCESSOR_BITS = System.getProperty("sun.arch.data.model") + "-BIT";
    /**
     * Prefers the user.name system property and falls back to the USERNAME environment variable,
     * which may itself be null. quoteLiteral turns a null into the text "null".
     */
    private static final String USER_NAME = (System.getProperty("user.name") != null) ? System.getProperty("user.name") : System.getenv("USERNAME");
    private static final String OS_NAME = System.getProperty("os.name");
	private boolean readOnly = false;
	private boolean autoCommit = true;
	private boolean bulkLoad;
	private Map<String, Class<?>> typeMap;
	


	/**
	 * Parsed from java.specification.version when the class loads, so "1.8" gives 1.8f and "17"
	 * gives 17.0f. A value Float.parseFloat cannot read makes class initialization fail.
	 */
	public static final float JDBC_SPEC_VERSION;	
	static
	{
		String javaSpecVersion = System.getProperty("java.specification.version");
		JDBC_SPEC_VERSION = Float.parseFloat(javaSpecVersion);
	}	
	
	/**
	 * Only sets up collaborators and defaults: the latest protocol, read-committed isolation and
	 * an empty type map. No socket is opened, and LOGGER stays null until open() is called.
	 */
	public NzConnection(NzDatasource datasource)
	{
		this.datasource = datasource;
		this.INITIALIZER = new Initializer();
		this.pgProtocol = PgProtocol.getLatest();
		this.metadata = new NzDatabaseMetadata(this);
		this.isolationLevel = TRANSACTION_READ_COMMITTED;
		this.typeMap  = new HashMap<String, Class<?>>();
	}

	/**
	 * The order matters. The logger must exist before validation logs, the socket must be open
	 * before the Initializer talks over it, and STATE and the executor must be set before the
	 * setup queries run through execute().
	 */
	public void open() throws SQLException
	{
		LOGGER = LoggerFactory.LOGGER_FACTORY.getLogger(LoggerType.getLoggerType(this.datasource.getLoggerType()), LogLevel.valueOf(this.datasource.getLogLevel()), this.datasource.getLogDirPath());
		LOGGER.entry(NzConnection.class, "open");
		LOGGER.info(NzConnection.class, "open", "\nConnection Properties: \n" + Driver.toString(datasource));
		validateDatasource();
		LOGGER.info(NzConnection.class, "open", "Initializing Socket");
		initSocket();
		LOGGER.info(NzConnection.class, "open", "Initializing Connection");
		try
		{
			this.INITIALIZER.init();
		}
		catch (IOException e)
		{
			// A failed handshake is fatal unless the security level is preferredSecured. In that
			// case the datasource is switched to onlyUnsecured, a fresh socket replaces the old
			// one, and the whole initialization is tried once more without TLS.
			if (NzSecurityLevel.getSecurityLevel(this.datasource.getSecurityLevel()) != NzSecurityLevel.preferredSecured)
			{
				SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
				LOGGER.fatal(NzConnection.class, "open", etothrow);
				throw etothrow;
			}
			this.datasource.setSecurityLevel(NzSecurityLevel.onlyUnsecured.toString());
			initSocket();
			try
			{
				this.INITIALIZER.init();
			}
			catch (IOException enotpossible)
			{
				enotpossible.printStackTrace();
			}
		}
		// From here on all setup is ordinary SQL sent through execute(): date style and encoding,
		// the version string, the feature list and the client details.
		this.STATE = CONNECTED;
		this.executor = new QueryExecutor(this);
		setBackendProperties();
		LOGGER.info(getClass(), "open", "Getting Version Information");
		getBackendVersion();
		LOGGER.info(getClass(), "open", "Getting Supported Features");
		getSupportedDatabaseFeatures();
		LOGGER.info(getClass(), "open", "Logging driver version in pg.log file");
		logDriverVersionInBackendLog();
		// Both fields start at the JDBC defaults (autocommit on, read-write), so these calls send
		// nothing unless the datasource asks for manual commit or read-only. Read-only issues a
		// set session statement.
		setAutoCommit(datasource.isAutoCommit());
		setReadOnly(datasource.isReadOnly());
		LOGGER.exit(getClass(), "open");
	}
	
	/**
	 * Appends to the connection's warning chain. The first warning becomes the head, and later
	 * ones go through setNextWarning, which SQLException links at the end of the chain, so
	 * warnings keep their order of arrival.
	 */
	public void addWarning(String msg)
	{
		String method = "addWarning";
		LOGGER.entry(getClass(), method, msg);
		if (this.warning != null) {
			this.warning.setNextWarning(new SQLWarning(msg));
		}
		else {
			this.warning = new SQLWarning(msg);
		}
		LOGGER.exit(getClass(), method);
	}
	
	/**
	 * Writes the low size bytes of value in big-endian order, filling the array from its end. For
	 * example, 0x01020304 with size 2 sends 0x03 0x04, and with size 4 sends all four bytes;
	 * higher bytes are dropped silently.
	 */
	public void sendInt(int value, int size)
			throws SQLException
	{
		byte[] buf = new byte[size];
		while (size-- > 0)
		{
			buf[size] = ((byte)(value & 0xFF));
			value >>= 8;
		}
		sendBytes(buf);
	}
	
	public void sendChar(char val)
			throws SQLException
	{
		try
		{
			this.socket.sendChar(val);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "sendChar", e);
			throw etothrow;
		}
	}
	
	public void sendByte(byte b)
			throws SQLException
	{
		try
		{
			this.socket.sendByte(b);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "sendByte", e);
			throw etothrow;
		}
	}
	
	public void sendBytes(byte[] bs)
			throws SQLException
	{
		try
		{
			this.socket.sendBytes(bs);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "sendBytes", e);
			throw etothrow;
		}
	}
	
	public void sendBytes(byte[] bs, int len)
			throws SQLException
	{
		sendBytes(bs, 0, len);
	}
	
	public void sendBytes(byte[] bs, int off, int len)
			throws SQLException
	{
		try
		{
			this.socket.sendBytes(bs, off, len);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "sendBytes", e);
			throw etothrow;
		}
	}
	
	public byte receiveByte()
			throws SQLException
	{
		try
		{
			return this.socket.receiveByte();
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "receiveByte", e);
			throw etothrow;
		}
	}
	
	public char receiveChar()
			throws SQLException
	{
		return (char)receiveByte();
	}
	
	public int receiveInt()
			throws SQLException
	{
		try
		{
			return this.socket.receiveInt();
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "receiveInt", e);
			throw etothrow;
		}
	}
	
	public int receiveInt(int len)
			throws SQLException
	{
		try
		{
			return this.socket.receiveInt(len);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "receiveInt", e);
			throw etothrow;
		}
	}
	
	public int receiveIntR(int len)
			throws SQLException
	{
		try
		{
			return this.socket.receiveIntR(len);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "receiveIntR", e);
			throw etothrow;
		}
	}
	
	public String receiveString()
			throws SQLException
	{
		return receiveString(Encoding.UNICODE);
	}
	
	/**
	 * Reads a zero-terminated string. Each value from the socket's receiveInt is stored as one
	 * byte until a zero arrives, and only the bytes before the terminator are decoded with the
	 * given encoding.
	 */
	public String receiveString(Encoding encoding)
			throws SQLException
	{
		int count = 0;
		byte[] bs = this.buffer;
		try
		{
			int buflen = bs.length;
			boolean done = false;
			while (!done)
			{
				while (count < buflen)
				{
					int c = this.socket.receiveInt();
					// A negative value means the peer has closed the stream and is reported as an
					// illegal operation on a closed connection.
					if (c < 0) {
						throw new NzSQLException("cytevio.con.closed.illegal.op", "HY000", 1115, new Object[0]);
					}
					if (c == 0)
					{
						bs[count] = 0;
						done = true;
						break;
					}
					bs[(count++)] = ((byte)c);
					// When the buffer fills, its capacity doubles and the bytes read so far are
					// copied across, for example from 8192 to 16384 after the 8192nd byte. The
					// terminator therefore always has room.
					if (count >= buflen)
					{
						buflen *= 2;
						byte[] newBuffer = new byte[buflen];
						System.arraycopy(bs, 0, newBuffer, 0, count);
						bs = newBuffer;
					}
				}
			}
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "receiveString", e);
			throw etothrow;
		}
		return encoding.decode(bs, 0, count);
	}
	
	/**
	 * Decodes a row whose null bitmap comes first: one bit per column, most significant bit first,
	 * packed into (columncount + 7) / 8 bytes. Ten columns read a 2-byte bitmap, and the tenth
	 * column is bit 0x40 of the second byte.
	 */
	public Tuple receivePgTuple(int columncount)
			throws SQLException
	{
		int bitmaskLength = (columncount + 8 - 1) / 8;
		byte[] bitmask = receiveBytes(bitmaskLength);
		byte[][] answer = new byte[columncount][0];
		int whichbit = 128;
		int whichbyte = 0;
		for (int i = 0; i < columncount; i++)
		{
			// A clear bit means SQL NULL and no bytes follow for that column. A set bit means a
			// length-prefixed value follows.
			boolean isNull = (bitmask[whichbyte] & whichbit) == 0;
			if (isNull)
			{
				answer[i] = null;
			}
			else
			{
				// The length word counts its own 4 bytes, so 4 is subtracted to get the payload
				// size. A length of 9 means 5 data bytes, and any result below zero is read as an
				// empty value.
				int length = receiveIntR(4);
				length -= 4;
				if (length < 0) {
					length = 0;
				}
				answer[i] = receiveBytes(length);
			}
			whichbit >>= 1;
			if (whichbit == 0)
			{
				whichbyte++;
				whichbit = 128;
			}
		}
		return new Tuple(answer);
	}
	
	/**
	 * Decodes a row laid out by the result-set metadata. A 4-byte length comes first, the whole
	 * record is read in one piece, and each column is sliced out of it either at a fixed offset or
	 * by walking the variable-length area; a column flagged in the record's null bitmap yields a
	 * null entry.
	 */
	public Tuple receiveDbosTuple(NzResultSetMetadata metadata)
			throws SQLException
	{
		int tupleLength = receiveIntR(4);
		// Raises the metadata's maximum record size to the largest length seen so far, so it only
		// ever grows across rows.
		if (tupleLength > metadata.getMaxRecordSize()) {
			metadata.setMaxRecordSize(tupleLength);
		}
		byte[] tupleData = new byte[tupleLength];
		receiveBytes(tupleData, 0, tupleLength);
		int columnCount = metadata.getColumnCount();
		byte[][] finalData = new byte[columnCount][];
		for (int i = 0; i < finalData.length; i++)
		{
			ColumnMetadata columnMetadata = metadata.getColumnMetadata(i + 1);
			int length = columnMetadata.getSize();
			if (isNull(metadata, tupleData, i))
			{
				finalData[i] = null;
			}
			else
			{
				// Fixed-size columns sit at the offset stored in their metadata and are copied out
				// with their declared size. Numerics are the exception, because their byte count
				// depends on precision.
				if (columnMetadata.getFixedSize() != 0)
				{
					if (columnMetadata.getType() == NzType.NZ_NUMERIC)
					{
						int size = columnMetadata.getSize();
						// Precision comes from bits 8 to 14 of the column size. A size of 0x1205
						// gives precision 0x12, which is 18, and the value then takes four bytes
						// for each part NzNumeric reports for that precision.
						int prec = size >> 8 & 0x7F;
						int numParts = NzNumeric.getNumParts(prec);
						length = numParts * 4;
					}
					byte[] value = new byte[length];
					int offset = columnMetadata.getOffset();
					System.arraycopy(tupleData, offset, value, 0, length);
					finalData[i] = value;
				}
				else
				{
					// Variable-length fields start right after the fixed-field area. For these
					// columns, the metadata offset is the column's position among the variable
					// fields, not a byte offset.
					int offset = metadata.getFixedFieldsSize();
					// skip the preceding variable-length fields, each padded to an even length
					for (int j = 0; j < columnMetadata.getOffset(); j++)
					{
						int fieldLength = tupleData[offset] & 0xFF;
						fieldLength = (tupleData[(offset + 1)] & 0xFF) << 8 | fieldLength;
						// Each field's 2-byte length is little-endian. The length is rounded up to
						// even by adding one and clearing the low bit, so 5 becomes 6 and 6 stays
						// 6.
						offset += (fieldLength + 1 & 0xFFFFFFFE);
					}
					int strlen = tupleData[offset] & 0xFF;
					strlen = (tupleData[(offset + 1)] & 0xFF) << 8 | strlen;
					// The stored length includes its own 2-byte header, so 2 is subtracted and the
					// offset moves past the header. A stored 7 means 5 data bytes.
					strlen -= 2;
					offset += 2;
					// Fixed-width character types are returned at their declared size, padded with
					// spaces (byte 32). A declared size of 10 with 4 stored bytes yields those 4
					// bytes plus 6 spaces; other variable types keep only the stored bytes.
					if ((columnMetadata.getType() == NzType.NZ_VARFIXEDCHAR) || (columnMetadata.getType() == NzType.NZ_NCHAR))
					{
						finalData[i] = new byte[length];
						System.arraycopy(tupleData, offset, finalData[i], 0, strlen);
						for (int j = strlen; j < length; j++) {
							finalData[i][j] = 32;
						}
					}
					else
					{
						finalData[i] = new byte[strlen];
						System.arraycopy(tupleData, offset, finalData[i], 0, strlen);
					}
				}
			}
		}
		return new Tuple(finalData);
	}
	
	public byte[] receiveBytes(int len)
			throws SQLException
	{
		byte[] bs = new byte[len];
		receiveBytes(bs, 0, len);
		return bs;
	}
	
	/**
	 * Returns the count reported by the socket read. receiveBytes(int) discards that count and
	 * returns the whole array.
	 */
	public int receiveBytes(byte[] b, int off, int len)
			throws SQLException
	{
		try
		{
			return this.socket.receiveBytes(b, off, len);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "receiveBytes", e);
			throw etothrow;
		}
	}
	
	public void flush()
			throws SQLException
	{
		try
		{
			this.socket.flush();
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, "flush", etothrow.getMessage());
			throw etothrow;
		}
	}
	
	/**
	 * Drains pending backend messages until READY_FOR_QUERY. Each message is a type byte followed
	 * by two 4-byte integers, the second giving the payload length, and that payload is read and
	 * thrown away; the ready message's two integers are consumed too, leaving the stream at the
	 * next message.
	 */
	public void clearSocket()
			throws SQLException
	{
		char c = '\000';
		int cmdlength = -1;
		try
		{
			while (true)
			{
				c = this.socket.receiveChar();
				if (c < 0) {
					throw new NzSQLException("cytevio.con.closed.illegal.op", "HY000", 1115, new Object[0]);
				}
				if (c == NzConstants.READY_FOR_QUERY)
				{
					receiveIntR(4);
					receiveIntR(4);
					break;
				}
				receiveIntR(4);
				cmdlength = receiveIntR(4);
				receiveBytes(cmdlength);
			}
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, "clearSocket", etothrow.getMessage());
			throw etothrow;
		}
	}
	
	/**
	 * Delegates the reset to the socket and marks the connection CONNECTED only if the reset
	 * succeeds. A failure leaves STATE as it was.
	 */
	public void resetSocket()
			throws SQLException
	{
		try
		{
			this.socket.resetSocket();
			this.STATE = CONNECTED;
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, "resetSocket", etothrow.getMessage());
			throw etothrow;
		}
	}
	
	public void clearUnloadData()
			throws SQLException
	{}
	
	/**
	 * Asks the socket whether input arrives within the given timeout, and turns an I/O failure
	 * into a connection exception with SQLState 08001.
	 */
	public boolean isDataAvailable(long readTimeout)
			throws SQLException
	{
		try
		{
			return this.socket.isDataAvailable(readTimeout);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, "isDataAvailable", etothrow.getMessage());
			throw etothrow;
		}
	}
	
	/**
	 * Points the NzSocket's streams at another Socket. initializeSSL uses this to move reads and
	 * writes onto the TLS socket after its handshake.
	 */
	public void refreshStreams(Socket socket)
			throws SQLException
	{
		try
		{
			this.socket.refreshStreams(socket);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, "refreshStreams", etothrow);
			throw etothrow;
		}
	}
	
	public Statement createStatement()
			throws SQLException
	{
		return new NzStatement(this);
	}
	
	public PreparedStatement prepareStatement(String sql)
			throws SQLException
	{
		return new NzPreparedStatament(this, sql);
	}
	
	/**
	 * Runs the query parser locally and returns its native form; nothing is sent to the server.
	 */
	public String nativeSQL(String sql)
			throws SQLException
	{
		return new NzSimpleQuery(sql).parse().toNativeString();
	}
	
	/**
	 * Only a change of mode does anything. Switching from manual to automatic commits a
	 * transaction that execute() has already begun; switching the other way just flips the flag,
	 * and the next execute() then starts a transaction.
	 */
	public void setAutoCommit(boolean autoCommit)
			throws SQLException
	{
		String method = "setAutoCommit";
		LOGGER.entry(getClass(), method, Boolean.valueOf(autoCommit));
		if (this.autoCommit != autoCommit) {
			if ((!this.autoCommit) && (this.transactionBegun)) {
				commit();
			}
			this.autoCommit = autoCommit;
		}
		LOGGER.exit(getClass(), method);
	}
	
	public boolean getAutoCommit()
			throws SQLException
	{
		return this.autoCommit;
	}
	
	/**
	 * Allowed only in manual-commit mode. Because it runs through execute(), a commit with no open
	 * transaction still sends a begin first and then the commit. transactionBegun is cleared only
	 * after the commit succeeds.
	 */
	public void commit()
			throws SQLException
	{
		String method = "commit"; 
		LOGGER.entry(getClass(), method);
		if (!getAutoCommit())
		{
			execute(NzQuery.COMMIT_QUERY);
			this.transactionBegun = false;
			LOGGER.exit(getClass(), method);
		}
		else
		{
			SQLException etothrow = new NzSQLException("cytevio.con.mode.autocommit", "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}
	}
	
	/**
	 * Mirrors commit(): it works only in manual-commit mode, may send a begin first because it
	 * goes through execute(), and clears transactionBegun only on success.
	 */
	public void rollback()
			throws SQLException
	{
		String method = "rollback";
		LOGGER.entry(getClass(), method);
		if (!getAutoCommit())
		{
			execute(NzQuery.ROLLBACK_QUERY);
			this.transactionBegun = false;
			LOGGER.exit(getClass(), method);
		}
		else
		{
			SQLException etothrow = new NzSQLException("cytevio.con.mode.autocommit", "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}
	}
	
	/**
	 * Sends the terminate message 'X', then flushes and closes the socket, ignoring I/O errors.
	 * The finally block nulls the socket in every case, so isClosed() reports true afterwards and
	 * a second close() does nothing.
	 */
	public void close()
			throws SQLException
	{
		String method = "close";
		if (this.socket != null) {
			try
			{
				this.socket.sendChar('X');
				LOGGER.info(getClass(), method, "Flushing stream.....");
				this.socket.flush();
				LOGGER.info(getClass(), method, "Closing stream.....");
				this.socket.close();
			}
			catch (IOException e) {}finally
			{
				this.socket = null;
				System.gc();
			}
		}
	}

	/**
	 * Closed means only that the socket reference is gone; a broken but unclosed socket still
	 * counts as open.
	 */
	public boolean isClosed()
			throws SQLException
	{
		return this.socket == null;
	}
	
	public DatabaseMetaData getMetaData()
			throws SQLException
	{
		return this.metadata;
	}
	
	/**
	 * Sends set session read only or read write, and records the new flag only after the statement
	 * succeeds, so a failure leaves the old mode recorded.
	 */
	public void setReadOnly(boolean readOnly)
			throws SQLException
	{
		String method = "setReadOnly";
		LOGGER.entry(getClass(), method, Boolean.valueOf(readOnly));
		if (this.readOnly != readOnly)
		{
			String accessMode = readOnly ? "read only" : "read write";
			NzQuery query = new NzSimpleQuery("set session " + accessMode);
			execute(query);
			this.readOnly = readOnly;
		}
		LOGGER.exit(getClass(), method);
	}
	
	public boolean isReadOnly()
			throws SQLException
	{
		return this.readOnly;
	}

	/**
	 * Switches database by closing this connection and running open() again with the new name. If
	 * reopening fails, it reopens with the previous database and does not rethrow the first
	 * exception; a null catalog closes the connection and leaves it closed.
	 */
	public void setCatalog(String catalog)
			throws SQLException
	{
		String method = "setCatalog";
		LOGGER.entry(getClass(), method, catalog);
		close();
		if (catalog != null)
		{
			String backup = this.datasource.getDatabase();
			try
			{
				LOGGER.info(getClass(), method, "Reconnecting with : " + catalog);
				reconnect(catalog);
			}
			catch (SQLException e)
			{
				LOGGER.info(getClass(), method, "Reconnecting with : " + backup);
				reconnect(backup);
			}
		}
		LOGGER.exit(getClass(), method);
	}
	
	public String getCatalog()
			throws SQLException
	{
		return this.datasource.getDatabase();
	}
	
	/**
	 * Only READ_COMMITTED and SERIALIZABLE are accepted; any other level throws before anything is
	 * sent. The stored level later shapes the begin that execute() sends in manual-commit mode.
	 */
	public void setTransactionIsolation(int level)
			throws SQLException
	{
		String method = "setTransactionIsolation";
		LOGGER.entry(getClass(), method, Integer.valueOf(level));
		String isolationLevelSQL = "SET SESSION CHARACTERISTICS AS TRANSACTION ISOLATION LEVEL ";
		switch (level)
		{
		case TRANSACTION_READ_COMMITTED: 
			isolationLevelSQL = isolationLevelSQL + "READ COMMITTED";
			this.isolationLevel = TRANSACTION_READ_COMMITTED;
			break;
		case TRANSACTION_SERIALIZABLE: 
			isolationLevelSQL = isolationLevelSQL + "SERIALIZABLE";
			this.isolationLevel = TRANSACTION_SERIALIZABLE;
			break;
		default: 
			throw new NzSQLException("cytevio.trans.isolation.level.invalid", "HY000", 1131, new Object[] { Integer.valueOf(level) });
		}
		NzQuery query = new NzSimpleQuery(isolationLevelSQL);
		execute(query);
		LOGGER.exit(getClass(), method);
	}
	
	/**
	 * Queries the server's current level and maps its text to a JDBC constant. It falls back to
	 * READ_COMMITTED when no text comes back or none of the four names matches.
	 */
	public int getTransactionIsolation()
			throws SQLException
	{
		String method = "getTransactionIsolation";
		LOGGER.entry(getClass(), method);
		String level = null;
		

		// Existing warnings are set aside and cleared so that any warning this query produces can
		// be read on its own below.
		SQLWarning saveWarnings = getWarnings();
		clearWarnings();
		
		ResultSet rs = execute(NzQuery.GET_TRANSACTION_ISOLATION_QUERY);
		if ((rs != null) && (rs.next()))
		{
			level = rs.getString(1);
			rs.close();
		}
		else
		{
		
			// When the query yields no row, the level text is taken from the first warning it
			// raised, and that warning is then discarded.
			SQLWarning warning = getWarnings();
			if (warning != null) {
				level = warning.getMessage();
			}
			clearWarnings();
		}
		LOGGER.info(getClass(), method, "Level : " + level);
		// Only the message of the first saved warning is added back, so a saved chain of several
		// warnings returns as a single warning.
		if (saveWarnings != null) {
			addWarning(saveWarnings.getMessage());
		}
		int retVal = TRANSACTION_READ_COMMITTED;
		if (level != null)
		{
			if (level.indexOf("READ COMMITTED") != -1) {
				retVal = TRANSACTION_READ_COMMITTED;
			}
			else if (level.indexOf("READ UNCOMMITTED") != -1) {
				retVal = TRANSACTION_READ_UNCOMMITTED;
			}
			else if (level.indexOf("REPEATABLE READ") != -1) {
				retVal = TRANSACTION_REPEATABLE_READ;
			}
			else if (level.indexOf("SERIALIZABLE") != -1) {
				retVal = TRANSACTION_SERIALIZABLE;
			}
		}
		LOGGER.exit(getClass(), method, Integer.valueOf(retVal));
		return retVal;
	}

	public SQLWarning getWarnings()
			throws SQLException
	{
		return this.warning;
	}
	
	public void clearWarnings()
			throws SQLException
	{
		this.warning = null;
	}
	
	/**
	 * Unsupported result-set type or concurrency values do not cause a failure. The statement is
	 * still created, and a warning for each unsupported option is attached to it and logged.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		String method = "createStatement";
		NzStatement statement = new NzStatement(this);
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
		{
			String message = "Option value " + resultSetType + " for ResultSetType not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
		{
			String message = "Option value " + resultSetConcurrency + " for ResultSetConcurrency not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		return statement;
	}
	
	/**
	 * The type and concurrency arguments are ignored here without any warning, unlike in
	 * createStatement.
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		return new NzPreparedStatament(this, sql);
	}
	
	/**
	 * Returns the stored map itself, so changes the caller makes are seen by the connection.
	 */
	public Map<String, Class<?>> getTypeMap()
			throws SQLException
	{
		return this.typeMap;
	}
	
	/**
	 * A null argument fails the instanceof test and is rejected; any non-null map is stored by
	 * reference.
	 */
	public void setTypeMap(Map<String, Class<?>> typeMap)
			throws SQLException
	{
		if (!(typeMap instanceof Map)) {
			throw new NzSQLException("The Parameter is not a java.util.Map");
		}
		this.typeMap= typeMap;
	}

	/**
	 * HOLD_CURSORS_OVER_COMMIT adds a warning and then falls through to return like
	 * CLOSE_CURSORS_AT_COMMIT, so both values are accepted and any other value throws. The
	 * holdability itself never changes, as getHoldability() shows.
	 */
	public void setHoldability(int holdability)
			throws SQLException
	{
		switch (holdability)
		{
		case ResultSet.HOLD_CURSORS_OVER_COMMIT: 
			addWarning("Option value 1 for ResultSetHoldability not supported.");
		case ResultSet.CLOSE_CURSORS_AT_COMMIT: 
			return;
		}
		SQLException etothrow = new NzSQLException("cytevio.res.holdability.invalid", "HY000", 1130, new Object[0]);
		LOGGER.fatal(getClass(), "setHoldability", etothrow);
		throw etothrow;
	}
	
	public int getHoldability()
			throws SQLException
	{
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}
	
	/**
	 * Same as the two-argument form, with an extra warning when holdability is anything other than
	 * CLOSE_CURSORS_AT_COMMIT.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		String method = "createStatement";
		NzStatement statement = new NzStatement(this);
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
		{
			String message = "Option value " + resultSetType + " for ResultSetType not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
		{
			String message = "Option value " + resultSetConcurrency + " for ResultSetConcurrency not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
		{
			String message = "Option value " + resultSetHoldability + " for ResultSetHoldability not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		return statement;
	}
	
	/**
	 * All three result-set options are ignored here without warnings.
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		return new NzPreparedStatament(this, sql);
	}
	
	/**
	 * Trims surrounding whitespace from the call text. The overloads that take result-set options
	 * pass the text as given and only attach warnings for unsupported options.
	 */
	public CallableStatement prepareCall(String sql)
			throws SQLException
	{
		sql = sql.trim();
		return new NzCallableStatement(this, sql);
	}
	
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		String method = "prepareCall";
		NzCallableStatement statement = new NzCallableStatement(this, sql);
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
		{
			String message = "Option value " + resultSetType + " for ResultSetType not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
		{
			String message = "Option value " + resultSetConcurrency + " for ResultSetConcurrency not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		return statement;
	}
	
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		String method = "prepareCall";
		NzCallableStatement statement = new NzCallableStatement(this, sql);
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
		{
			String message = "Option value " + resultSetType + " for ResultSetType not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
		{
			String message = "Option value " + resultSetConcurrency + " for ResultSetConcurrency not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
		{
			String message = "Option value " + resultSetHoldability + " for ResultSetHoldability not supported.";
			statement.addWarning(message);
			LOGGER.debug(getClass(), method, message);
		}
		return statement;
	}
	
	/**
	 * Savepoints are not supported: every savepoint method logs and throws a feature-not-supported
	 * exception.
	 */
	public Savepoint setSavepoint()
			throws SQLException
	{
		SQLException etothrow = new NzFeatureNotSupportedException("SavePoints");
		
		LOGGER.fatal(getClass(), "setSavepoint", etothrow);
		throw etothrow;
	}
	
	public Savepoint setSavepoint(String name)
			throws SQLException
	{
		SQLException etothrow = new NzFeatureNotSupportedException("SavePoints");
		
		LOGGER.fatal(getClass(), "setSavepoint", etothrow);
		throw etothrow;
	}
	
	public void rollback(Savepoint savepoint)
			throws SQLException
	{
		SQLException etothrow = new NzFeatureNotSupportedException("SavePoints");
		
		LOGGER.fatal(getClass(), "rollBack", etothrow);
		throw etothrow;
	}
	
	public void releaseSavepoint(Savepoint savepoint)
			throws SQLException
	{
		SQLException etothrow = new NzFeatureNotSupportedException("SavePoints");
		
		LOGGER.fatal(getClass(), "releaseSavepoint", etothrow);
		throw etothrow;
	}
	
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException
	{
		throw new NzMethodNotImplementedException("NzConnection", "prepareStatement(String,int)");
	}
	
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException
	{
		throw new NzMethodNotImplementedException("NzConnection", "prepareStatement(String,int[])");
	}
	
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException
	{
		throw new NzMethodNotImplementedException("NzConnection", "prepareStatement(String,String[])");
	}

	/**
	 * Runs the startup conversation on the raw socket before any SQL. It reads and writes
	 * NzConnection's fields (comProtocolVersion, pgProtocol, pid, ckey) directly and frames its
	 * packets through the outer send helpers.
	 */
	private class Initializer
	{
		/**
		 * Byte widths used in handshake framing: data and opcodes take 2 bytes, and the protocol
		 * major and minor versions take 2 bytes each. The value 3 is what the CLIENT_TYPE step
		 * sends.
		 */
		private static final int DATA_LENGTH = 2;
		private static final int CLIENT_TYPE_JDBC = 3;
		private static final int MAJORPROTOLEN = 2;
		private static final int MINORPROTOLEN = 2;
		int OPCODE_LENGTH = 2;
		
		/**
		 * Each step expects the stream exactly where the previous step left it, so the order
		 * negotiate, handshake, authenticate, ready-for-query cannot change. An IOException
		 * escaping from here is what lets open() retry without TLS.
		 */
		void init()
				throws SQLException, IOException
		{
			LOGGER.entry(Initializer.class, "init");
			LOGGER.info(Initializer.class, "init", "Negotiating The Communication protocol");
			negotiateVersion();
			// A session that requires security is refused when the negotiated protocol is below 3,
			// because only version 3 and above run the SSL step in handshake().
			if ((NzSecurityLevel.getSecurityLevel(datasource.getSecurityLevel()) == NzSecurityLevel.onlySecured) && (comProtocolVersion < 3))
			{
				SQLException e = new NzSQLException("cytevio.unsec.session.needed.to.old.bkend", "HY000", 1100, new Object[0]);
				LOGGER.fatal(Initializer.class, "init", e);
				throw e;
			}
			LOGGER.info(Initializer.class, "init", "Handshake");
			handshake();
			authenticate();
			readyForQuery();
			LOGGER.exit(Initializer.class, "init");
		}
		
		/**
		 * Proposes comProtocolVersion in a CLIENT_BEGIN packet and reads one response byte.
		 * SUCCESS keeps the proposal, NEGOTIATE supplies the server's version, and ERROR carries a
		 * zero-terminated message that becomes a connection exception.
		 */
		void negotiateVersion()
				throws SQLException
		{
			LOGGER.entry(Initializer.class, "negotiateVersion");
			LOGGER.debug(NzConnection.class, "negotiateVersion", "CLIENT BEGIN");
			LOGGER.debug(NzConnection.class, "negotiateVersion", "Com protocol version (Supported) : " + comProtocolVersion);
			sendIntegerData(NzConstants.HSV2_CLIENT_BEGIN, comProtocolVersion, DATA_LENGTH);
			flush();
			char backendResponse = receiveChar();
			SQLException etothrow;
			switch (backendResponse)
			{
			case NzConstants.NEGOTIATE: 
				LOGGER.debug(Initializer.class, "negotiateVersion", "NEGOTIATE");
				char server_version = NzConnection.this.receiveChar();
				// The server's version arrives as an ASCII digit, so subtracting '0' converts it;
				// '2' becomes 2.
				comProtocolVersion = server_version - '0';
				LOGGER.debug(getClass(), "negotiateVersion", "Com protocol version (Negotiated) : " + comProtocolVersion);
				break;
			case NzConstants.SUCCESS: 
				LOGGER.debug(Initializer.class, "negotiateVersion", "SUCCESS");
				break;
			case NzConstants.ERROR: 
				LOGGER.debug(Initializer.class, "negotiateVersion", "ERROR");
				String error = NzConnection.this.receiveString(Encoding.UNICODE);
				etothrow = new NzSQLException(error, "08001", 1114, new Object[0]);
				LOGGER.fatal(Initializer.class, "negotiateVersion", error);
				throw etothrow;
			default: 
				etothrow = new NzUnknownBackendResponseException(backendResponse);
				LOGGER.fatal(getClass(), "negotiateVersion", etothrow);
				throw etothrow;
			}
			LOGGER.exit(Initializer.class, "negotiateVersion");
		}
		
		/**
		 * Walks the opcode list defined for the negotiated protocol, sending one framed packet per
		 * step and waiting for SUCCESS or ERROR after each. CLIENT_DONE ends the loop and is sent
		 * without waiting for a reply.
		 */
		void handshake()
				throws SQLException, IOException
		{
			LOGGER.entry(Initializer.class, "handshake");
			List<Integer> opcodes = ComProtocol.INSTANCE.getOpcodes(comProtocolVersion);
			LOGGER.debug(getClass(), "handshake", "Postgres protocol version (Supported) : " + pgProtocol);
			LOGGER.debug(getClass(), "handshake", "States : " + opcodes);
			int length = opcodes.size();
			for (int i = 0; i < length; i++)
			{
				int opcode = opcodes.get(i).intValue();
				switch (opcode)
				{
				case NzConstants.HSV2_SSL_BEGIN: 
					LOGGER.debug(getClass(), "handshake", "HSV2_SSL_BEGIN");
					// From version 3 the SSL step runs its own send and receive loop, so continue
					// skips the shared flush and response read below.
					if (comProtocolVersion >= 3)
					{
						initializeSSL();
						continue;
					}
					break;
				case NzConstants.HSV2_DB: 
					LOGGER.debug(getClass(), "handshake", "HSV2_DB");
					sendStringData(opcode, datasource.getDatabase());
					break;
				case NzConstants.HSV2_USER: 
					LOGGER.debug(getClass(), "handshake", "HSV2_USER");
					sendStringData(opcode, datasource.getUser());
					break;
				case NzConstants.HSV2_CLIENT_TYPE: 
					LOGGER.debug(getClass(), "handshake", "HSV2_CLIENT_TYPE");
					sendIntegerData(opcode, CLIENT_TYPE_JDBC, DATA_LENGTH);
					break;
				case NzConstants.HSV2_PROTOCOL: 
					LOGGER.debug(getClass(), "handshake", "HSV2_PROTOCOL");
					sendPgProtocol(opcode, pgProtocol);
					break;
				case NzConstants.HSV2_CLIENT_DONE: 
					LOGGER.debug(getClass(), "handshake", "HSV2_CLIENT_DONE");
					sendOpcode(opcode);
					break;
				default: 
					SQLException etothrow = new NzSQLException("cytevio.opcode.unknown", "08001", 1114, new Object[] { Integer.valueOf(opcode) });
					LOGGER.fatal(getClass(), "handshake", etothrow);
					throw etothrow;
				}
				flush();
				// No reply is read after CLIENT_DONE; the next byte on the stream belongs to
				// authenticate().
				if (opcode == NzConstants.HSV2_CLIENT_DONE) {
					break;
				}
				char backendResponse = receiveChar();
				SQLException etothrow;
				switch (backendResponse)
				{
				case NzConstants.SUCCESS: 
					LOGGER.debug(getClass(), "handshake", "SUCCESS");
					break;
				case NzConstants.ERROR: 
					LOGGER.debug(getClass(), "handshake", "ERROR");
					String error = NzConnection.this.receiveString(Encoding.UNICODE);
					LOGGER.debug(getClass(), "handshake", "ERROR: " + error);
					if (error.startsWith("Unsupported frontend protocol"))
					{
						// fall back to the previous protocol version and resend this opcode
						pgProtocol = pgProtocol.getPrevious();
						if (pgProtocol == null)
						{
							etothrow = new NzSQLException(error, "08001", 1114, new Object[0]);
							LOGGER.fatal(getClass(), "handshake", etothrow);
							throw etothrow;
						}
						// Decrementing i makes the loop resend the same opcode, now with the older
						// protocol in pgProtocol. The field keeps the last value the server
						// accepted, which getPgProtocol() later reports.
						i--;
					}
					else
					{
						etothrow = new NzSQLException(error, "08001", 1114, new Object[0]);
						LOGGER.fatal(getClass(), "handshake", etothrow);
						throw etothrow;
					}
					break;
				default: 
					etothrow = new NzUnknownBackendResponseException(backendResponse);
					LOGGER.fatal(getClass(), "handshake", etothrow);
					throw etothrow;
				}
			}
			LOGGER.debug(getClass(), "handshake", "Postgres protocol version (Negotiated) : " + pgProtocol);
			LOGGER.exit(Initializer.class, "handshake");
		}
		
		/**
		 * A two-step exchange. NEGOTIATE sends the security level as a 4-byte value, and an SSL
		 * reply creates a TLS socket over the current one; CONNECT then sends its opcode, starts
		 * the TLS handshake and moves the streams to the TLS socket, so the final reply is read
		 * encrypted. A SUCCESS reply to the first step ends the loop with the connection still in
		 * plain text.
		 */
		private void initializeSSL()
				throws SQLException, IOException
		{
			NzSecurityLevel securityLevel = NzSecurityLevel.getSecurityLevel(NzConnection.this.datasource.getSecurityLevel());
			SSLSocket socket = null;
			int state = NzConstants.HSV2_SSL_NEGOTIATE;
			while (state != 0)
			{
				switch (state)
				{
				case NzConstants.HSV2_SSL_NEGOTIATE: 
					sendIntegerData(state, securityLevel.getLevel(), 4);
					state = NzConstants.HSV2_SSL_CONNECT;
					break;
				case NzConstants.HSV2_SSL_CONNECT: 
					sendOpcode(state);
					state = 0;
				}
				flush();
				// state is 0 here only right after the CONNECT send, and CONNECT is reached only
				// after an SSL reply created socket, so socket is set by this point.
				if (state == 0)
				{
					socket.startHandshake();
					NzConnection.this.refreshStreams(socket);
				}
				char beResponse = receiveChar();
				SQLException e;
				switch (beResponse)
				{
				case NzConstants.SSL: 
					socket = createSSLSocket();
					break;
				case NzConstants.SUCCESS: 
					state = 0;
					break;
				case NzConstants.ERROR: 
					String error = receiveString(Encoding.UNICODE);
					e = new NzSQLException(error, "HY000", 1100, new Object[0]);
					LOGGER.fatal(getClass(), "initializeSSL", e);
					throw e;
				default: 
					e = new NzUnknownBackendResponseException(beResponse);
					LOGGER.fatal(getClass(), "initializeSSL", e);
					throw e;
				}
			}
		}
		
		/**
		 * Builds an SSL context whose trust managers come from the configured CA certificate, or
		 * the platform defaults when there is none. The TLS socket is layered over the already
		 * connected plain socket for the datasource's host and port.
		 */
		private SSLSocket createSSLSocket()
				throws SQLException
		{
			SSLContext context = null;
			try
			{
				context = SSLContext.getInstance("SSL");
			}
			catch (NoSuchAlgorithmException e)
			{
				SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
				LOGGER.fatal(getClass(), "createSSLSocket", etothrow);
				throw etothrow;
			}
			SSLSocket socket = null;
			String certPath = datasource.getCaCertificate();
			Certificate certificate = generateCertificate(certPath);
			TrustManager[] managers = geTrustManagers(certificate);
			try
			{
				context.init(null, managers, new SecureRandom());
				SSLSocketFactory factory = context.getSocketFactory();
				// The false argument keeps the underlying plain socket open when the TLS socket is
				// closed.
				socket = (SSLSocket)factory.createSocket(NzConnection.this.socket.getSocket(), datasource.getHost(), datasource.getPort(), false);

				// Limits the TLS socket to TLS 1.2 and 1.3; the handshake itself starts later in
				// initializeSSL.
				String[] protocols = { "TLSv1.2", "TLSv1.3" };
				socket.setEnabledProtocols(protocols);
			}
			catch (IOException e)
			{
				SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
				LOGGER.fatal(getClass(), "createSSLSocket", etothrow);
				throw etothrow;
			}
			catch (KeyManagementException e)
			{
				SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
				LOGGER.fatal(getClass(), "createSSLSocket", etothrow);
				throw etothrow;
			}
			return socket;
		}
		
		/**
		 * Loads one X.509 certificate from the given file path. A null or blank path returns null,
		 * and an unreadable file or bad certificate becomes a connection exception.
		 */
		private Certificate generateCertificate(String certpath)
				throws SQLException
		{
			if ((certpath == null) || (certpath.trim().length() == 0)) {
				return null;
			}
			try
			{
				FileInputStream certificateStream = new FileInputStream(certpath);
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				return factory.generateCertificate(certificateStream);
			}
			catch (FileNotFoundException e)
			{
				SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
				LOGGER.fatal(getClass(), "createSSLSocket", etothrow);
				throw etothrow;
			}
			catch (CertificateException e)
			{
				SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
				LOGGER.fatal(getClass(), "createSSLSocket", etothrow);
				throw etothrow;
			}
		}
		
		/**
		 * Builds trust managers from an in-memory keystore that holds only the given certificate,
		 * so the server's chain is checked against that one CA. With no certificate, or when a
		 * keystore step fails and is logged, null is returned.
		 */
		private TrustManager[] geTrustManagers(Certificate certificate)
		{
			TrustManager[] managers = null;
			if (certificate != null)
			{
				KeyStore store;
				try
				{
					store = KeyStore.getInstance(KeyStore.getDefaultType());
					// Loading with a null stream creates an empty keystore, and the certificate is
					// then placed in it under a single alias.
					store.load(null, "cytevio".toCharArray());
					store.setCertificateEntry("NZ", certificate);
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					factory.init(store);
					managers = factory.getTrustManagers();
				}
				catch (KeyStoreException e)
				{
					LOGGER.fatal(getClass(), "geTrustManagers", e.getMessage() + " : Using Default Trust Managers");
				}
				catch (NoSuchAlgorithmException e)
				{
					LOGGER.fatal(getClass(), "geTrustManagers", e.getMessage() + " : Using Default Trust Managers");
				}
				catch (CertificateException e)
				{
					LOGGER.fatal(getClass(), "geTrustManagers", e.getMessage() + " : Using Default Trust Managers");
				}
				catch (IOException e)
				{
					LOGGER.fatal(getClass(), "geTrustManagers", e.getMessage() + " : Using Default Trust Managers");
				}
			}
			// a null result makes the SSL context use the platform's default trust managers
			return managers;
		}
		
		/**
		 * Loops over backend messages. Each AUTHENTICATION_REQUEST names a method, the matching
		 * password reply is sent, and the loop reads the next message until AUTH_REQ_OK arrives;
		 * an ERROR message, Kerberos or an unknown method ends the login with an exception.
		 */
		void authenticate()
				throws SQLException
		{
			LOGGER.entry(getClass(), "authenticate");
			int areq = -1;
			byte[] saltBytes = new byte[2];
			for (;;)
			{
				char backendResponse = receiveChar();
				String salt = null;
				switch (backendResponse)
				{
				case NzConstants.AUTHENTICATION_REQUEST: 
					LOGGER.debug(getClass(), "authenticate", "AUTHENTICATION_REQUEST");
					areq = receiveIntR(4);
					switch (areq)
					{
					case NzConstants.AUTH_REQ_OK: 
						LOGGER.debug(getClass(), "authenticate", "OK");
						break;
					case NzConstants.AUTH_REQ_CLEARTEXT_PASSWORD: 
						LOGGER.debug(getClass(), "authenticate", "CLEARTEXT");
						// The reply is a 4-byte length that counts itself, the password bytes and
						// a trailing zero byte. A 3-byte password therefore sends length 4 + 3 + 1
						// = 8, then the bytes, then one zero.
						sendInt(5 + datasource.getPassword().getBytes().length, 4);
						sendBytes(datasource.getPassword().getBytes());
						sendInt(0, 1);
						flush();
						break;
					case NzConstants.AUTH_REQ_CRYPT_PASSWORD: 
						LOGGER.debug(getClass(), "authenticate", "CRYPT");
						// Two salt bytes follow the request code. They become a String that
						// UnixCrypt combines with the password, and the MD5 branch reads its salt
						// the same way.
						saltBytes[0] = receiveByte();
						saltBytes[1] = receiveByte();
						salt = new String(saltBytes, 0, 2);
						LOGGER.debug(getClass(), "authenticate", "Salt: " + salt);
						String crypted = UnixCrypt.crypt(salt, datasource.getPassword());
						sendInt(5 + crypted.length(), 4);
						sendBytes(crypted.getBytes());
						sendInt(0, 1);
						flush();
						break;
					case NzConstants.AUTH_REQ_MD5_PASSWORD: 
						LOGGER.debug(getClass(), "authenticate", "MD5");
						saltBytes[0] = receiveByte();
						saltBytes[1] = receiveByte();
						salt = new String(saltBytes, 0, 2);
						LOGGER.debug(getClass(), "authenticate", "Salt: " + salt);
						String MD5crypted = "";
						// MD5 hashing is serialized across all connections in the JVM by locking
						// on the MD5encrypt class.
						synchronized (MD5encrypt.class)
						{
							MD5crypted = MD5encrypt.md5encryption(salt, datasource.getPassword());
						}
						sendInt(5 + MD5crypted.length(), 4);
						sendBytes(MD5crypted.getBytes());
						sendInt(0, 1);
						flush();
						break;
					case NzConstants.AUTH_REQ_KRB4: 
						LOGGER.debug(getClass(), "authenticate", "KRB4");
						SQLException etothrow = new NzSQLException("cytevio.con.kerb4", "08001", 11211, new Object[0]);
						LOGGER.fatal(getClass(), "authenticate", etothrow);
						throw etothrow;
					case NzConstants.AUTH_REQ_KRB5: 
						LOGGER.debug(getClass(), "authenticate", "KRB5");
						etothrow = new NzSQLException("cytevio.con.kerb5", "08001", 11212, new Object[0]);
						LOGGER.fatal(getClass(), "authenticate", etothrow);
						throw etothrow;
					default: 
						etothrow = new NzSQLException("cytevio.con.auth", "08001", 11210, new Object[] { Integer.valueOf(areq) });
						LOGGER.fatal(getClass(), "authenticate", etothrow);
						throw etothrow;
					}
					// Only AUTH_REQ_OK leaves the loop; after a password reply, control goes back
					// to read the server's verdict.
					if (areq == NzConstants.AUTH_REQ_OK)
					{
						LOGGER.exit(getClass(), "authenticate");
						return;
					}
					break;
				case NzConstants.ERROR: 
					LOGGER.debug(getClass(), "authenticate", "ERROR");
					String error = NzConnection.this.receiveString(Encoding.UNICODE);
					SQLException etothrow = new NzSQLException(error, "08001", 1114, new Object[0]);
					LOGGER.fatal(getClass(), "authenticate", etothrow);
					throw etothrow;
				default: 
					etothrow = new NzUnknownBackendResponseException(backendResponse);
					LOGGER.fatal(getClass(), "authenticate", etothrow);
					throw etothrow;
				}
			}
		}
		
		/**
		 * Reads messages until READY_FOR_QUERY, keeping the backend pid and cancel key and
		 * discarding notices. Any other message type is a protocol error.
		 */
		void readyForQuery()
				throws SQLException
		{
			LOGGER.entry(Initializer.class, "readyForQuery");
			boolean readyForQuery = false;
			do
			{
				char backendResponse = receiveChar();
				// Every message here carries two 4-byte integers after its type byte; they are
				// read and not used before the type-specific payload.
				receiveIntR(4);
				receiveIntR(4);
				SQLException etothrow;
				switch (backendResponse)
				{
				case NzConstants.BACKEND_KEY_DATA: 
					LOGGER.debug(getClass(), "readyForQuery", "KEY");
					pid = receiveIntR(4);
					ckey = receiveIntR(4);
					LOGGER.debug(getClass(), "readyForQuery", "Pid : " + pid + " Cancelation key: " + ckey);
					break;
				case NzConstants.READY_FOR_QUERY: 
					LOGGER.debug(getClass(), "readyForQuery", "READY");
					readyForQuery = true;
					break;
				case NzConstants.NOTICE: 
					LOGGER.debug(getClass(), "readyForQuery", "NOTICE");
					receiveString(Encoding.UNICODE);
					break;
				case NzConstants.ERROR: 
					LOGGER.debug(getClass(), "readyForQuery", "ERROR");
					String error = NzConnection.this.receiveString(Encoding.UNICODE);
					etothrow = new NzSQLException(error, "08001", 1114, new Object[0]);
					LOGGER.fatal(getClass(), "readyForQuery", etothrow);
					throw etothrow;
				default: 
					etothrow = new NzSQLException("cytevio.con.backend", "08001", 1113, new Object[] { "Protocol error" });
					throw etothrow;
				}
			} while (!readyForQuery);
			LOGGER.exit(Initializer.class, "readyForQuery");
		}
		
		/**
		 * Frames an integer packet as a 4-byte total length, a 2-byte opcode and the data in
		 * length bytes. The total counts the length word itself, so 2-byte data gives 4 + 2 + 2 =
		 * 8.
		 */
		private void sendIntegerData(int opcode, int data, int length)
				throws SQLException
		{
			NzConnection.this.sendInt(4 + OPCODE_LENGTH + length, 4);
			NzConnection.this.sendInt(opcode, OPCODE_LENGTH);
			NzConnection.this.sendInt(data, length);
		}
		
		/**
		 * Encodes the string first so that the length field counts bytes rather than characters;
		 * no terminator is appended.
		 */
		private void sendStringData(int opcode, String data)
				throws SQLException
		{
			byte[] dataInBytes = Encoding.UNICODE.encode(data);
			int len = dataInBytes.length;
			NzConnection.this.sendInt(4 + OPCODE_LENGTH + len, 4);
			NzConnection.this.sendInt(opcode, OPCODE_LENGTH);
			NzConnection.this.sendBytes(dataInBytes, len);
		}
		
		private void sendOpcode(int opcode)
				throws SQLException
		{
			NzConnection.this.sendInt(4 + OPCODE_LENGTH, 4);
			NzConnection.this.sendInt(opcode, OPCODE_LENGTH);
		}
		
		/**
		 * The payload is the major and minor version, 2 bytes each, so the length field is 4 + 2 +
		 * 4 = 10.
		 */
		private void sendPgProtocol(int opcode, PgProtocol protocol)
				throws SQLException
		{
			NzConnection.this.sendInt(4 + OPCODE_LENGTH + 4, 4);
			NzConnection.this.sendInt(opcode, OPCODE_LENGTH);
			NzConnection.this.sendInt(protocol.getMajorVersion(), MAJORPROTOLEN);
			NzConnection.this.sendInt(protocol.getMinorVersion(), MINORPROTOLEN);
		}
	}

	private class NotValidatingTrustManager
			implements X509TrustManager
	{
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException
		{}
		
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException
		{}
		
		public X509Certificate[] getAcceptedIssuers()
		{
			return null;
		}
	}	
	/**
	 * Changes the datasource's database before reopening. The new name is then what the
	 * handshake's DB step sends and what getCatalog() reports, even if open() fails.
	 */
	private void reconnect(String catalog)
			throws SQLException
	{
		this.datasource.setDatabase(catalog);
		open();
	}
	
	/**
	 * Always creates a new NzSocket and replaces the field, so open() can call it again for the
	 * unsecured retry. An unresolvable host becomes a connection-refused SQLException instead of
	 * the runtime exception.
	 */
	private void initSocket()
			throws SQLException
	{
		String method = "initSocket";
		LOGGER.entry(NzConnection.class, method);
		
		this.socket = new NzSocket(this.datasource);
		try
		{
			this.socket.open();
			LOGGER.exit(NzConnection.class, method);
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, method, etothrow);
			throw etothrow;
		}
		catch (UnresolvedAddressException e)
		{
			// An unresolvable host is reported as a refused connection with SQLState 08001.
			SQLException etothrow = new NzSQLException("cytevio.con.refused", "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, method, etothrow);
			throw etothrow;
		}
	}
	
	public NzResultSet execute(NzQuery query)
			throws SQLException
	{
		String method = "execute";
		LOGGER.entry(getClass(), method, query);
		NzResultSet set = execute(null, query);
		LOGGER.exit(getClass(), method, set);
		return set;
	}
	
	/**
	 * The central path for all SQL. It rejects a closed connection with SQLState 08003, starts a
	 * transaction on demand in manual-commit mode, and then hands the parsed query and the
	 * optional statement to the QueryExecutor.
	 */
	public NzResultSet execute(NzStatement statement, NzQuery query)
			throws SQLException
	{
		if (isClosed())
		{
			SQLException ex = new NzSQLException("cytevio.con.closed", "08003", 1111, new Object[0]);
			LOGGER.fatal(getClass(), "execute", ex);
			throw ex;
		}
		try
		{
			// The first statement after a commit, a rollback or a switch to manual mode is
			// preceded by a begin that carries the isolation level, such as "begin;SET TRANSACTION
			// ISOLATION LEVEL READ COMMITTED". transactionBegun is set only once that begin has
			// run.
			if ((!this.autoCommit) && (!this.transactionBegun))
			{
				NzQuery beginQuery = new NzSimpleQuery("begin;" + getIsolationLevelSQL());
				this.executor.execute(statement, beginQuery);
				this.transactionBegun = true;
			}
			return this.executor.execute(statement, query.parse());
		}
		catch (ParseException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 1100, new Object[0]);
			LOGGER.fatal(getClass(), "execute", etothrow);
			throw etothrow;
		}
	}
	
	/**
	 * Delegates to the QueryExecutor created in open(); before open() the executor is null.
	 */
	public void updateResultSet(NzResultSet set)
			throws SQLException
	{
		this.executor.update(set);
	}
	
	public NzResultSet getNextResult(NzStatement statement)
			throws SQLException
	{
		return this.executor.getNextResult(statement);
	}
	
	/**
	 * Cancels through a second connection to the same host. stopLoading is raised first and the
	 * request identifies this session with pid and ckey; once the extra socket is open, the
	 * finally block always sets STATE to CANCELLED, closes that socket and lets yieldToThread()
	 * wait for any loading to stop.
	 */
	public void cancel()
			throws SQLException
	{
		this.stopLoading = true;
		NzSocket cancelSocket = new NzSocket(this.datasource);
		try
		{
			cancelSocket.open();
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, "cancel", etothrow);
			throw etothrow;
		}
		try
		{
			// cancel request: packet length, cancel request code, backend pid, cancel key
			cancelSocket.sendInt(16, 4);
			cancelSocket.sendInt(80877102, 4);
			cancelSocket.sendInt(this.pid, 4);
			cancelSocket.sendInt(this.ckey, 4);
			cancelSocket.flush();
		}
		catch (IOException e)
		{
			SQLException etothrow = new NzSQLException(e.getMessage(), "08001", 1114, new Object[0]);
			LOGGER.fatal(NzConnection.class, "cancel", etothrow);
			throw etothrow;
		}
		finally
		{
			try
			{
				this.STATE = CANCELLED;
				if (cancelSocket != null) {
					cancelSocket.close();
				}
				yieldToThread();
			}
			catch (IOException e) {}
		}
	}

	/**
	 * Waits in 10 ms sleeps while a load is in progress and stopLoading is still set. It returns
	 * at once when no load is running, and stops waiting silently if a sleep is interrupted.
	 */
	public void yieldToThread()
	{
		try
		{
			if (this.loading) {
				while (this.stopLoading) {
					Thread.sleep(10L);
				}
			}
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Checks the user, then the password, then host and port, and reports only the first missing
	 * item. A port of zero or below counts as missing.
	 */
	private void validateDatasource()
			throws SQLException
	{
		LOGGER.entry(NzConnection.class, "validateDatasource");
		SQLException e = null;
		if (this.datasource.getUser() == null)
		{
			e = new NzSQLException("cytevio.con.user", "28000", 11201, new Object[0]);
		}
		else if (this.datasource.getPassword() == null)
		{
			e = new NzSQLException("cytevio.con.pass", "28000", 11202, new Object[0]);
		}
		else if ((this.datasource.getHost() == null) || (this.datasource.getPort() <= 0))
		{
			e = new NzSQLException("cytevio.con.host.or.port", "08001", 1114, new Object[0]);
		}
		
		if (e != null)
		{
			LOGGER.fatal(NzConnection.class, "validateDatasource", e);
			throw e;
		}
		LOGGER.exit(NzConnection.class, "validateDatasource");
	}
	
	/**
	 * Runs the date-style and encoding statements right after the handshake, ahead of the version
	 * and feature queries in open().
	 */
	private void setBackendProperties()
			throws SQLException
	{
		String method = "setBackendProperties";
		LOGGER.entry(getClass(), method);
		LOGGER.info(getClass(), method, "Setting datastyle to ISO");
		execute(NzQuery.SET_DATESTYLE_QUERY);
		LOGGER.info(getClass(), method, "Setting encoding to UTF8");
		execute(NzQuery.SET_ENCODING_QUERY);
		LOGGER.exit(getClass(), method);
	}
	
	/**
	 * Reads the version text and takes its second token, splitting on spaces and commas, as a
	 * dotted number; "Release 11.2.1, build" gives major 11 and minor 2. Parts after the second
	 * are ignored, a non-numeric part is logged and leaves its field unchanged, and text with
	 * fewer than two tokens makes StringTokenizer throw NoSuchElementException.
	 */
	private void getBackendVersion()
			throws SQLException
	{
		String method = "getBackendVersion";
		LOGGER.entry(getClass(), method);
		NzResultSet result = execute(NzQuery.VERSION_QUERY);
		if (!result.next())
		{
			SQLException etothrow = new NzSQLException("cytevio.bknd.ver", "08001", 1114, new Object[0]);
			LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}
		this.about = result.getString(1);
		result.close();
		
		StringTokenizer versionParts = new StringTokenizer(this.about, " ,");
		versionParts.nextToken();
		String versionNumber = versionParts.nextToken();
		String[] splits = versionNumber.split("[.]");
		for (int i = 0; i < splits.length; i++) {
			try
			{
				switch (i)
				{
				case 0: 
					this.databaseMajorVersion = Integer.parseInt(splits[i]);
					LOGGER.debug(getClass(), method, "Major Version: " + this.databaseMajorVersion);
					break;
				case 1: 
					this.databaseMinorVersion = Integer.parseInt(splits[i]);
					LOGGER.debug(getClass(), method, "Minor Version: " + this.databaseMinorVersion);
				}
			}
			catch (NumberFormatException e)
			{
				LOGGER.fatal(getClass(), method, "Invalid Version String : " + about);
			}
		}
		LOGGER.exit(NzConnection.class, method);
	}
	
	/**
	 * Each returned row's byte goes to NzFeature.setFeature. An SQLException while reading rows is
	 * logged and ends the loop, and the result set is closed either way; a failure of the query
	 * itself propagates.
	 */
	private void getSupportedDatabaseFeatures()
			throws SQLException
	{
		LOGGER.entry(getClass(), "getSupportedDatabaseFeatures");
		NzResultSet result = execute(new NzSimpleQuery("select feature :: int1 from _v_jdbc_feature where spec_level = '3.0'"));
		try
		{
			while (result.next()) {
				NzFeature.setFeature(result.getByte(1));
			}
		}
		catch (SQLException sqle)
		{
			LOGGER.info(getClass(), "getSupportedDatabaseFeatures", sqle.getMessage());
		}
		result.close();
		LOGGER.exit(NzConnection.class, "getSupportedDatabaseFeatures");
	}
	
	private void getBackendInfo()
			throws SQLException
	{
		LOGGER.entry(getClass(), "getBackendInfo");
		if (NzFeature.SQL_IDENTIFIER_CASE.isSet())
		{
			NzResultSet result = execute(new NzSimpleQuery("select identifier_case, current_catalog, current_user"));
			while (result.next())
			{
				String identifierCase = result.getString(1);
				LOGGER.debug(getClass(), "getBackendInfo", "Identifier Case: " + identifierCase);
				this.upperCase = identifierCase.equalsIgnoreCase("uppercase");
				this.datasource.setCaCertificate(result.getString(2));
				this.datasource.setUser(result.getString(3));
			}
			result.close();
		}
		LOGGER.exit(NzConnection.class, "getBackendInfo");
	}
	
	/**
	 * Runs a select of literal text holding the driver version, the JVM bitness, the OS name and
	 * the OS user. The OS values go through quoteLiteral, and an empty result fails the
	 * connection.
	 */
	private void logDriverVersionInBackendLog()
			throws SQLException
	{
		LOGGER.entry(getClass(), "logDriverVersionInBackendLog");
		NzResultSet result = execute(new NzSimpleQuery("select 'JDBC Client Version: " + Driver.getVersion() + "','" + PROCESSOR_BITS + "'"
				+ ",'OS Platform: " + quoteLiteral(OS_NAME) + "','OS Username: " + quoteLiteral(USER_NAME) + "'"));
		if (!result.next()) {
			
			SQLException etothrow = new NzSQLException("cytevio.driver.ver", "08001", 1114, new Object[0]);
			LOGGER.fatal(getClass(), "logDriverVersionInBackendLog", etothrow);
			throw etothrow;
		}
		result.close();
		LOGGER.exit(getClass(), "logDriverVersionInBackendLog");
	}
	
	// doubles single quotes so the value can sit inside an SQL string literal
	private static String quoteLiteral(String value)
	{
		// String.valueOf turns null into "null" first, so a missing value never throws; it's
		// becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Builds the SET TRANSACTION ISOLATION LEVEL text that execute() appends to its begin, from
	 * the level stored by setTransactionIsolation.
	 */
	private String getIsolationLevelSQL()
			throws SQLException
	{
		String method = "getIsolationLevelSQL";
		LOGGER.entry(getClass(), method);
		StringBuffer sb = new StringBuffer("SET TRANSACTION ISOLATION LEVEL");
		switch (this.isolationLevel)
		{
		case TRANSACTION_READ_COMMITTED: 
			sb.append(" READ COMMITTED");
			break;
		case TRANSACTION_SERIALIZABLE: 
			sb.append(" SERIALIZABLE");
			break;
		default: 
			SQLException etothrow = new NzSQLException("cytevio.trans.isolation.level.invalid", "HY000", 1131, new Object[] { Integer.valueOf(this.isolationLevel) });
			LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}
		LOGGER.exit(getClass(), method, sb);
		return sb.toString();
	}
	
	public Driver getDriver()
	{
		return this.driver;
	}
	
	public void setDriver(Driver driver)
	{
		this.driver = driver;
	}
	
	public PgProtocol getPgProtocol()
	{
		return this.pgProtocol;
	}
	
	public int getDatabaseMajorVersion()
	{
		return this.databaseMajorVersion;
	}
	
	public int getDatabaseMinorVersion()
	{
		return this.databaseMinorVersion;
	}
	
	public String getDatabaseVersionString()
	{
		return this.about;
	}
	
	public int getDatabaseVersion()
	{
		return this.databaseVersion;
	}
	
	public NzDatasource getDatasource()
	{
		return this.datasource;
	}
	
	// the null bitmap follows the record's size word, one bit per physical field
	private boolean isNull(NzResultSetMetadata metadata, byte[] tupleData, int columnIndex)
			throws SQLException
	{
		columnIndex = metadata.getColumnMetadata(columnIndex + 1).getPhysField();
		if (metadata.getNullsAllowed() != 0) {
			// Unlike receivePgTuple's bitmap, bits here are read least significant first, and a
			// set bit means null. Physical field 10 reads byte sizeWordSize + 1 with mask 1 << 2;
			// when the metadata allows no nulls, no bit is read.
			return (tupleData[(metadata.getSizeWordSize() + columnIndex / 8)] & 0xFF & 1 << (columnIndex & 0x7)) != 0;
		}
		return false;
	}
	
	public boolean isUpperCase()
	{
		return this.upperCase;
	}


	
	  
	  
	  /**
	   * The JDBC 4 additions below are declared but unsupported: wrapping, LOB, XML, array and
	   * struct creation, isValid and reading client info all throw feature-not-supported
	   * exceptions.
	   */
	  public boolean isWrapperFor(Class<?> iface)
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("isWrapperFor()");
	  }
	  
	  
	  
	  public <T> T unwrap(Class<T> iface)
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("unwrap()");
	  }
	  
	  public Clob createClob()
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("createClob()");
	  }
	  
	  
	  public Blob createBlob()
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("createBlob()");
	  }
	  
	  
	  
	  public NClob createNClob()
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("createNClob()");
	  }
	  
	  
	  
	  public SQLXML createSQLXML()
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("createSQLXML()");
	  }
	  
	  
	  public boolean isValid(int timeout)
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("isValid()");
	  }
	  
	  /**
	   * The interface only allows SQLClientInfoException here, so the feature-not-supported
	   * exception is caught, and its message, SQLState and error code are copied into one with an
	   * empty map of failed properties.
	   */
	  public void setClientInfo(Properties properties)
	    throws SQLClientInfoException
	  {
	    SQLClientInfoException sqlClientInfoException = null;
	    try
	    {
	      throw new NzFeatureNotSupportedException("setClientInfo()");
	    }
	    catch (SQLFeatureNotSupportedException e)
	    {
	      sqlClientInfoException = new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), new HashMap());
	    }
	    throw sqlClientInfoException;
	  }
	  
	  
	  
	  /**
	   * Same conversion as the Properties overload, except that the failed-properties map holds
	   * one entry marked as an unknown property.
	   */
	  public void setClientInfo(String name, String value)
	    throws SQLClientInfoException
	  {
	    SQLClientInfoException sqlClientInfoException = null;
	    try
	    {
	      throw new NzFeatureNotSupportedException("setClientInfo()");
	    }
	    catch (SQLFeatureNotSupportedException e)
	    {
	      Map<String, ClientInfoStatus> failedPropertiesMap = new HashMap();
	      failedPropertiesMap.put("name", ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
	      sqlClientInfoException = new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), failedPropertiesMap);
	    }
	    throw sqlClientInfoException;
	  }
	  
	  
	  public String getClientInfo(String name)
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("getClientInfo()");
	  }
	  
	  public Properties getClientInfo()
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("getClientInfo()");
	  }
	  
	  
	  public Array createArrayOf(String typeName, Object[] elements)
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("createArrayOf()");
	  }
	  
	  
	  
	  public Struct createStruct(String typeName, Object[] attributes)
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("createStruct()");
	  }
	  
	  public void setSchema(String schema)
	    throws SQLException
	  {
	    throw new NzFeatureNotSupportedException("setSchema()");
	  }
	  
	  /**
	   * Schemas are not tracked: getSchema returns null, while setSchema throws.
	   */
	  public String getSchema()
	    throws SQLException
	  {
	    return null;
	  }
	

	
	
	/**
	 * abort and setNetworkTimeout do nothing, and getNetworkTimeout reports 0, which JDBC reads as
	 * no timeout.
	 */
	@Override
	public void abort(Executor executor) throws SQLException {
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return 0;
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
	}

	/**
	 * The bulk-load flag is only stored and returned here; nothing in this class reads it.
	 */
	public boolean isBulkLoad() {
		return bulkLoad;
	}

	public void setBulkLoad(boolean bulkLoad) {
		this.bulkLoad = bulkLoad;
	}

	
	
}
