/*
 * Serves a forward-only, read-only JDBC result set from rows cached as Tuples, and decodes each
 * column's byte array only when a getter asks for it. Each public getter dispatches on the type
 * field. The Pg decoders read the column as text and parse it by its PgType. The Dbos decoders,
 * used after makeItDbos, read binary values by NzType. next() walks the cached chunk; once a
 * full-sized chunk is used up, it calls updateResultSet on the connection and restarts at index 0.
 * Getters need an open result set and a row from next(), and each read sets wasNull.
 */
package org.cytevio.sql;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cytevio.core.Encoding;
import org.cytevio.error.NzFeatureNotSupportedException;
import org.cytevio.error.NzMethodNotImplementedException;
import org.cytevio.error.NzSQLException;
import org.cytevio.internal.ColumnMetadata;
import org.cytevio.internal.NzNumeric;
import org.cytevio.internal.NzType;
import org.cytevio.internal.PgType;
import org.cytevio.internal.Tuple;

public class NzResultSet implements ResultSet {
	/**
	 * Values of the type field. Any other value makes the public getters throw
	 * cytevio.res.type.unknown instead of decoding.
	 */
	public static final int PG_RESULTSET   = 0;
	public static final int DBOS_RESULTSET = 1;
	
	/**
	 * The connection to the backend
	 * 
	 */
	private NzConnection connection;

	/**
	 * the resultset metadata
	 */
	private final NzResultSetMetadata metadata;

	/**
	 * the type of resultset
	 */
	private int type;

	/**
	 * The rows from the backend.
	 */
	private final List<Tuple> rows = new ArrayList<Tuple>();

	/**
	 * Index into the rows for next().
	 */
	private int rowPointer = 0;

	/**
	 * The current row we are returning.
	 */
	private Tuple currentRow;

	/**
	 * The statement that created us.
	 */
	private final NzStatement statement;

	/**
	 * True if the last received value was null.
	 */
	private boolean wasNull;

	/**
	 * True if the result set has been closed.
	 */
	private boolean isClosed;

	/**
	 * Head of the warning chain that getWarnings returns. addWarnings appends to it and
	 * clearWarnings drops it.
	 */
	private SQLWarning warnings = null;

	/**
	 * 1-based count of rows that next() has returned, reported by getRow. A value of 0 means no
	 * row has been returned yet, which isBeforeFirst relies on. Only clean() sets it back to 0.
	 */
	private int curentRowNumber = 0;
	/**
	 * Set when next() reports the end, either because no rows are cached or because the last chunk
	 * was short. Nothing in this class clears it again.
	 */
	private boolean isAfterLast = false;
	
	/**
	 * Style code for encodeTimeSpan. It is the only style that writes date and time parts there;
	 * any other style leaves the buffer holding just "0".
	 */
	private static final int USE_ISO_DATES = 1;
	
	/**
	 * Maps each upper-cased column name to its 1-based index. The first findColumn call builds it
	 * and later calls reuse it, because it is only built while still null.
	 */
	private HashMap<String, Integer> columnMap;

	/**
	 * Row count compared against in next() to decide whether more rows
	 * have to be fetched from the backend
	 */
	protected int fetchSizeToCompare = 0;
	
	/**
	 * The result set always starts in PG mode, and makeItDbos is the only way to change it. The
	 * connection is taken from the metadata, so a null metadata fails here. The first paging
	 * threshold comes from the datasource batch size, not from the statement fetch size.
	 */
	public NzResultSet(NzStatement statement, NzResultSetMetadata metadata) {
		type = PG_RESULTSET;
		this.statement = statement;
		this.metadata = metadata;
		connection = metadata.getConnection();
		String method = "*CSTR*";
		connection.LOGGER.entry(getClass(), method);
		
		// Only logs the starting mode. type has just been set to PG_RESULTSET, so this logs "PG".
		switch(type) {
		case PG_RESULTSET:
			connection.LOGGER.debug(getClass(), method, "PG");
			break;
		case DBOS_RESULTSET:
			connection.LOGGER.debug(getClass(), method, "DBOS");
			break;
		default:
			connection.LOGGER.debug(getClass(), method, "UNKNOWN");
		}
		
		// First threshold for next(): a chunk shorter than this batch size counts as the final
		// one. After the first refill, next() replaces it with the statement fetch size.
		this.fetchSizeToCompare = connection.getDatasource().getBatchSize();
		
		connection.LOGGER.exit(getClass(), "*CSTR*");
		isClosed = false;
	}
	
	/**
	 * Appends a tuple to the cached chunk, capped by the statement's maxRows: with maxRows 10, the
	 * eleventh and later tuples are dropped without any error. The cap counts only what rows holds
	 * at the time of the call. If getMaxRows throws, the stack trace is printed and the tuple is
	 * not added.
	 */
	public void addRow(Tuple tuple) {
		try {
			if ((statement != null) && (statement.getMaxRows() > 0)) {
				if (rows.size() < statement.getMaxRows()) {
					rows.add(tuple);
				}
			} else {
				rows.add(tuple);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every cursor movement other than next() is rejected with NzResultSetNotScrollableException,
	 * because rows are read strictly forward from the cached chunk. afterLast, beforeFirst, first,
	 * last, previous and relative behave the same way.
	 */
	public boolean absolute(int row) throws SQLException {
		connection.LOGGER.fatal(getClass(), "absolute", "This method is not supported");
		throw new NzResultSetNotScrollableException();
	}

	public void afterLast() throws SQLException {
		connection.LOGGER.fatal(getClass(), "afterLast", "This method is not supported");
		throw new NzResultSetNotScrollableException(); 
	}

	public void beforeFirst() throws SQLException {
		connection.LOGGER.fatal(getClass(), "beforeFirst", "This method is not supported");
		throw new NzResultSetNotScrollableException(); 
	}

	/**
	 * Row modification is not available, which matches the CONCUR_READ_ONLY that getConcurrency
	 * reports. Each such method logs a fatal message and throws.
	 */
	public void cancelRowUpdates() throws SQLException {
		connection.LOGGER.fatal(getClass(), "cancelRowUpdates", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "cancelRowUpdates()");
	}

	/**
	 * Dropping the head drops the whole chain at once, because later warnings hang off it.
	 */
	public void clearWarnings() throws SQLException {
		this.warnings = null;
	}

	public void close() throws SQLException {
		String method = "close";
		connection.LOGGER.entry(getClass(), method);
		// close does not return while connection.STATE is FETCHING; each updateResultSet call has to
		// move the connection out of that state.
		while(connection.STATE == NzConnection.FETCHING) 
			connection.updateResultSet(this);
		// The result set is marked closed only after the fetch loop ends. From then on,
		// checkResultSet rejects every typed getter with cytevio.res.closed. The cached rows and
		// currentRow stay in memory.
		this.isClosed = true;
		connection.LOGGER.exit(getClass(), method);
	}

	public void deleteRow() throws SQLException {
		connection.LOGGER.fatal(getClass(), "deleteRow", "This method is not supported");
		throw new NzResultSetNotUpdatableException(); 
	}

	/**
	 * Matches names case-insensitively by upper-casing both the stored names and the argument, so
	 * "id", "Id" and "ID" find the same column. If two columns share a name, the later put
	 * overwrites the earlier one, so the highest index wins. An unknown name throws SQLState 42S22
	 * with the name as its argument.
	 */
	public int findColumn(String columnName) throws SQLException {
		String method = "close";
		int len;

		connection.LOGGER.entry(getClass(), method, columnName);
		if (this.columnMap == null) {
			len = this.metadata.getColumnCount();
			columnMap = new HashMap<String, Integer>(len);
			// The indexes run from 1 to len to match JDBC column numbering and getColumnMetadata.
			for (int idx = 1; idx <= len; idx++) {
				columnMap.put(metadata.getColumnMetadata(idx).getName().toUpperCase(), idx);
			}
		}

		Integer columnIdx = this.columnMap.get(columnName.toUpperCase());
		if (columnIdx != null) {
			connection.LOGGER.exit(getClass(), method, columnIdx);
			return columnIdx;
		} else {
			SQLException etothrow = new NzSQLException("cytevio.col.name.not.found",
					"42S22", 114226, new Object[] { columnName });
			connection.LOGGER.fatal(getClass(), "findColumn", etothrow);
			throw etothrow;
		}
	}

	public boolean first() throws SQLException {
		connection.LOGGER.fatal(getClass(), "first", "This method is not supported");
		throw new NzResultSetNotScrollableException(); 
	}

	public Array getArray(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getArray", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getArray(int)");
	}

	public Array getArray(String colName) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getArray", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getArray(String)");
	}

	/**
	 * Every typed public getter has this shape: log entry, dispatch on type to the Pg or Dbos
	 * decoder, log exit. The name-based overloads only resolve the index with findColumn and call
	 * the index form, so conversion changes belong in the private decoders.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		String method = "getAsciiStream";
		InputStream value;
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgAsciiStream(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosAsciiStream(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 1100, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getAsciiStream", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		String method = "getAsciiStream";
		InputStream iStream;
		connection.LOGGER.entry(getClass(), method, columnName);
		
		iStream = this.getAsciiStream(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, iStream);
		return iStream;
	}

	/**
	 * Passes -1 as the scale, which getPgBigDecimal reads as "keep the scale the text carries", so
	 * "12.500" stays at scale 3.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		String method = "getBigDecimal";
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		BigDecimal value = null;
	
		switch(type) {
		case PG_RESULTSET:
			value = getPgBigDecimal(columnIndex, -1);
			break;
		case DBOS_RESULTSET:
			value = getDbosBigDecimal(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getBigDecimal", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		String method = "getBigDecimal";
		connection.LOGGER.entry(getClass(), method, columnName);
		
		BigDecimal bigDec = this.getBigDecimal(this.findColumn(columnName));
		
		connection.LOGGER.exit(getClass(), method, bigDec);
		return bigDec;
	}

	// The DBOS path ignores the scale
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		// The scale is applied only on the Pg path, through setScale. A scale of -1 here behaves
		// like the one-argument form.
		String method = "getBigDecimal";
		connection.LOGGER.entry(getClass(), method, columnIndex, scale);
		
		BigDecimal value = null;
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgBigDecimal(columnIndex, scale);
			break;
		case DBOS_RESULTSET:
			value = getDbosBigDecimal(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getBigDecimal", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	// The DBOS path ignores the scale
	@Deprecated
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		String method = "getBigDecimal";
		connection.LOGGER.entry(getClass(), method, columnName, scale);
		
		BigDecimal bigDec = this.getBigDecimal(this.findColumn(columnName), scale);
		
		connection.LOGGER.exit(getClass(), method, bigDec);
		return bigDec;
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		String method = "getBinaryStream";
		InputStream value;
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgBinaryStream(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosBinaryStream(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getBinaryStream", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		String method = "getBinaryStream";
		InputStream iStream;

		connection.LOGGER.entry(getClass(), method, columnName);
		iStream = this.getBinaryStream(this.findColumn(columnName));
		
		connection.LOGGER.exit(getClass(), method, iStream);
		return iStream;
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getBlob", "This method is not supported");

		throw new NzMethodNotImplementedException("NzResultSet", "getBlob(int)");
	}

	public Blob getBlob(String colName) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getBlob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getBlob(String)");
	}

	/**
	 * The two paths convert differently. Pg looks at the first character of the text; Dbos treats
	 * any non-zero number as true. The same stored value can therefore give different results
	 * depending on makeItDbos.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		String method = "getBoolean";
		boolean value = false;
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgBoolean(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosBoolean(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getBoolean", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public boolean getBoolean(String columnName) throws SQLException {
		String method = "getBoolean";
		boolean bool;
		connection.LOGGER.entry(getClass(), method, columnName);
		
		bool = this.getBoolean(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, bool);
		return bool;
	}

	/**
	 * Values outside the byte range behave differently per path. On an integer column, Pg parsing
	 * of the text "300" throws cytevio.res.bad.num, while the Dbos path casts and keeps the low 8
	 * bits.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		String method = "getByte";
		byte value = 0;
	
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgByte(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosByte(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getByte", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public byte getByte(String columnName) throws SQLException {
		String method = "getByte";
		byte b;
		connection.LOGGER.entry(getClass(), method, columnName);

		b = this.getByte(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, b);
		return b;
	}

	/**
	 * The Pg path returns the row's own array, while the Dbos path returns a copy. On the Pg path
	 * a caller that writes into the result changes what later reads of the same column see.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		String method = "getBytes";
		byte[] value = null;

		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgBytes(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosBytes(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getBytes", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public byte[] getBytes(String columnName) throws SQLException {
		String method = "getBytes";
		byte[] bytes;

		connection.LOGGER.entry(getClass(), method, columnName);

		bytes = this.getBytes(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, bytes);
		return bytes;
	}

	/**
	 * Both paths build the reader from the decoded text, so a character stream always matches what
	 * getString returns for the column.
	 */
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		String method = "getCharacterStream";
		Reader value = null;
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgCharacterStream(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosCharacterStream(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getCharacterStream", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
		
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		String method = "getCharacterStream";
		Reader reader;
		
		connection.LOGGER.entry(getClass(), method, columnName);
				
		reader = this.getCharacterStream(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, reader);
		return reader;
	}

	public Clob getClob(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getClob(int)");
	}

	public Clob getClob(String colName) throws SQLException {

		connection.LOGGER.fatal(getClass(), "getClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getClob(String)");
	}

	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * Each call chains another warning before returning the empty name, so repeated calls lengthen
	 * the chain that getWarnings returns.
	 */
	public String getCursorName() throws SQLException {
		String method = "getCursorName";
		
		connection.LOGGER.entry(getClass(), method);
		connection.LOGGER.info(getClass(), method,
				"The cursor name returned is an empty string since the " +
						"database does not support positioned updates/deletes");
		
		this.addWarnings(new SQLWarning("Scrollable Cursor not supported", "0A000", 11420));
		
		connection.LOGGER.exit(getClass(), method);
		return "";	
	}

	public Date getDate(int columnIndex) throws SQLException {
		String method = "getDate";
		Date value;

		connection.LOGGER.entry(getClass(), method, columnIndex);

		// getInstance() gives a Calendar in the default zone and locale. The decoders set its time
		// themselves, so its current time does not affect the result.
		Calendar cal = Calendar.getInstance();
		
		value = this.getDate(columnIndex, cal);
		
		connection.LOGGER.exit(getClass(), method, value);	
		return value;
	}

	public Date getDate(String columnName) throws SQLException {
		String method = "getDate";
		Date date;
		connection.LOGGER.entry(getClass(), method, columnName);

		date = this.getDate(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, date);
		return date;
	}

	/**
	 * The caller's Calendar is changed: the decoders set its time to the converted instant, so a
	 * Calendar shared across calls holds the last value read.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		String method = "getDate"; 
		Date value = null;
		
		connection.LOGGER.entry(getClass(), method, columnIndex, cal);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgDate(columnIndex, cal);
			break;
		case DBOS_RESULTSET:
			value = getDbosDate(columnIndex, cal);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getDate", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		String method = "getDate"; 
		Date date;
		connection.LOGGER.entry(getClass(), method, columnName, cal);

		date = this.getDate(this.findColumn(columnName), cal);

		connection.LOGGER.exit(getClass(), method, date);
		return date;
	}

	public double getDouble(int columnIndex) throws SQLException {
		String method = "getDouble"; 
		double value = 0;
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgDouble(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosDouble(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getDate", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public double getDouble(String columnName) throws SQLException {
		String method = "getDouble";
		double d;
		connection.LOGGER.entry(getClass(), method, columnName);

		d = this.getDouble(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, d);
		return d;
	}

	/**
	 * Only forward fetching exists. setFetchDirection accepts FETCH_FORWARD and rejects every
	 * other direction.
	 */
	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	/**
	 * The size is read from the statement on each call, so setFetchSize affects both next() paging
	 * and isLast. With no statement the size is 0, and next() then stops at the end of the first
	 * chunk.
	 */
	public int getFetchSize() throws SQLException {
		return ((statement == null) ? 0 : statement.getFetchSize());
	}

	/**
	 * Pg parses the text with Float.valueOf. Dbos reinterprets FLOAT bits and rounds wider numbers
	 * to float precision.
	 */
	public float getFloat(int columnIndex) throws SQLException {
		String method = "getFloat"; 
		float value = 0;
		
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgFloat(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosFloat(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getFloat", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public float getFloat(String columnName) throws SQLException {
		String method = "getFloat";
		float f;
		connection.LOGGER.entry(getClass(), method, columnName);

		f = this.getFloat(this.findColumn(columnName));
		
		connection.LOGGER.exit(getClass(), method, f);
		return f;
	}

	public int getInt(int columnIndex) throws SQLException {
		String method = "getInt"; 
		int value = 0;

		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgInt(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosInt(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getLong", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public int getInt(String columnName) throws SQLException {
		String method = "getInt";
		int i;
		connection.LOGGER.entry(getClass(), method, columnName);

		i = this.getInt(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, i);
		return i;
	}

	public long getLong(int columnIndex) throws SQLException {
		String method = "getLong"; 
		long value = 0;

		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgLong(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosLong(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getLong", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
		
	}

	public long getLong(String columnName) throws SQLException {
		String method = "getLong";
		long l;
		
		connection.LOGGER.entry(getClass(), method, columnName);
		l = this.getLong(this.findColumn(columnName));
		connection.LOGGER.exit(getClass(), method, l);

		return l;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return metadata;
	}

	/**
	 * The Java class returned for a column depends on the active path: Pg chooses it by PgType and
	 * Dbos by NzType.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		String method = "getObject"; 
		Object value = null;
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgObject(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosObject(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getLong", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public Object getObject(String columnName) throws SQLException {
		String method = "getObject"; 
		Object obj;

		connection.LOGGER.entry(getClass(), method, columnName);

		obj = this.getObject(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, obj);
		return obj;
	}

	/**
	 * Custom type maps are not supported, so both map forms throw after logging.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getObject", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getObject(int, Map)");	
	}

	public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getObject", "This method is not supported");
		
		throw new NzMethodNotImplementedException("NzResultSet", "getObject(String, Map)");	
	}

	public Ref getRef(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getRef", "This method is not supported");
		
		throw new NzMethodNotImplementedException("NzResultSet", "getRef(int)");	
	}

	public Ref getRef(String colName) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getRef", "This method is not supported");

		throw new NzMethodNotImplementedException("NzResultSet", "getRef(String)");
	}

	/**
	 * Returns the counter that next() increments and that clean() resets. It is not derived from
	 * rowPointer.
	 */
	public int getRow() throws SQLException {
		return this.curentRowNumber;
	}

	/**
	 * On an integer column, the Pg path rejects text outside the short range, while the Dbos path
	 * narrows integer values by a cast.
	 */
	public short getShort(int columnIndex) throws SQLException {
		String method = "getShort"; 
		short value = 0;
		
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgShort(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosShort(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getLong", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;

	}

	public short getShort(String columnName) throws SQLException {
		String method = "getShort"; 
		short s;
		connection.LOGGER.entry(getClass(), method, columnName);

		s = this.getShort(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, s);
		return s;
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	/**
	 * This is the single text entry point. getNString and getUnicodeStream use it, getPgObject
	 * uses it for PG_INTERVAL and PG_TIMETZ, and getDbosAsciiStream and getDbosCharacterStream use
	 * it, so each path decides text decoding for a column type in one place.
	 */
	public String getString(int columnIndex) throws SQLException {
		String method = "getString"; 
		String value = null;
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgString(columnIndex);
			break;
		case DBOS_RESULTSET:
			value = getDbosString(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public String getString(String columnName) throws SQLException {
		String method = "getString";
		String string;
		
		connection.LOGGER.entry(getClass(), method, columnName);

		string = this.getString(this.findColumn(columnName));
		
		connection.LOGGER.exit(getClass(), method, string);
		
		return string;
	}

	/**
	 * Delegates to the Calendar form with a fresh default Calendar, so both forms produce the same
	 * value for the same column.
	 */
	public Time getTime(int columnIndex) throws SQLException {
		String method = "getTime";
		Time value;
		connection.LOGGER.entry(getClass(), method, columnIndex);

		Calendar cal = Calendar.getInstance();

		value = this.getTime(columnIndex, cal);
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public Time getTime(String columnName) throws SQLException {
		String method = "getTime";
		Time time;
		connection.LOGGER.entry(getClass(), method, columnName);
		time = this.getTime(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, time);
		return time;
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		String method = "getTime"; 
		Time value = null;
		
		connection.LOGGER.entry(getClass(), method, columnIndex, cal);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgTime(columnIndex, cal);
			break;
		case DBOS_RESULTSET:
			value = getDbosTime(columnIndex, cal);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getTime", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		String method = "getTime"; 
		Time time;
		connection.LOGGER.entry(getClass(), method, columnName, cal);
		

		time = this.getTime(this.findColumn(columnName), cal);

		connection.LOGGER.exit(getClass(), method, time);
		return time;
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		String method = "getTimestamp"; 
		Timestamp value;
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		Calendar cal = Calendar.getInstance();

		value = this.getTimestamp(columnIndex, cal);
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;

	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		String method = "getTimestamp";
		Timestamp tStamp;
		connection.LOGGER.entry(getClass(), method, columnName);

		tStamp = this.getTimestamp(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, tStamp);
		return tStamp;
	}

	/**
	 * The Calendar is forwarded unchanged, and each decoder leaves it set to the instant it
	 * returns.
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		String method = "getTimestamp";  
		Timestamp value = null;
		
		connection.LOGGER.entry(getClass(), method, columnIndex, cal);
		
		switch(type) {
		case PG_RESULTSET:
			value = getPgTimestamp(columnIndex, cal);
			break;
		case DBOS_RESULTSET:
			value = getDbosTimestamp(columnIndex, cal);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getTime", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		String method = "getTimestamp";
		Timestamp tStamp;
		connection.LOGGER.entry(getClass(), method, columnName, cal);

		tStamp = this.getTimestamp(this.findColumn(columnName), cal);

		connection.LOGGER.exit(getClass(), method, tStamp);
		return tStamp;
	}

	public int getType() throws SQLException {
		// TYPE_FORWARD_ONLY matches the fact that next() is the only working movement method.
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public URL getURL(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getURL", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getURL(int)");	
	}

	public URL getURL(String columnName) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getURL", "This method is not supported");
		
		throw new NzMethodNotImplementedException("NzResultSet", "getURL(String)");	
	}

	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		String method = "getUnicodeStream";
		InputStream value = null;
		
		connection.LOGGER.entry(getClass(), method, columnIndex);
		
		switch(type) {
		case PG_RESULTSET:
		case DBOS_RESULTSET:
			// DBOS result sets use the Pg path as well; it reads the text through getString
			value = getPgUnicodeStream(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.res.type.unknown",
				"HY000", 11423, new Object[] {type});
			connection.LOGGER.fatal(getClass(), "getAsciiStream", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	@Deprecated
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		String method = "getUnicodeStream"; 
		InputStream iStream;
		connection.LOGGER.entry(getClass(), method, columnName);

		iStream = this.getUnicodeStream(this.findColumn(columnName));

		connection.LOGGER.exit(getClass(), method, iStream);
		return iStream;
	}

	public SQLWarning getWarnings() throws SQLException {
		return this.warnings;
	}

	/**
	 * Appends rather than replaces: setNextWarning on the head links the new warning at the end of
	 * the chain. The conversion getters call this on every lossy read, so calling getInt on a
	 * NUMERIC column in a loop adds one warning per row until clearWarnings.
	 */
	public void addWarnings(SQLWarning warnings) {
		if(this.warnings != null)
			this.warnings.setNextWarning(warnings);
		else
			this.warnings = warnings;	
	}

	public void insertRow() throws SQLException {
		SQLException etothrow = new NzResultSetNotUpdatableException();
		connection.LOGGER.fatal(getClass(), "insertRow", etothrow);
		throw etothrow;	
	}

	/**
	 * Reports only what next() recorded. It stays false until next() has returned false once.
	 */
	public boolean isAfterLast() throws SQLException {
		return this.isAfterLast;
	}

	/**
	 * Based only on the counter. It is true until the first successful next(), and it stays true
	 * after next() returned false on an empty result, because the counter remains 0.
	 */
	public boolean isBeforeFirst() throws SQLException {
		return (this.curentRowNumber == 0);
	}

	public boolean isFirst() throws SQLException {
		return (this.curentRowNumber == 1);
	}

	/**
	 * True only when the current chunk is shorter than the fetch size and fully read. With fetch
	 * size 100, a 40-row chunk gives true after the fortieth next(). A chunk of exactly 100 rows
	 * gives false, because a refill may follow. A fetch size of 0 gives false, since no size is
	 * below 0.
	 */
	public boolean isLast() throws SQLException {
		return ((this.rows.size() < this.getFetchSize()) && 
				(this.rowPointer == this.rows.size()));		
	}

	public boolean last() throws SQLException {
		SQLException etothrow = new NzResultSetNotScrollableException();
		connection.LOGGER.fatal(getClass(), "insertRow", etothrow);
		throw etothrow;
	}

	public void moveToCurrentRow() throws SQLException {
		SQLException etothrow = new NzResultSetNotUpdatableException();
		connection.LOGGER.fatal(getClass(), "insertRow", etothrow);
		throw etothrow;
	}

	public void moveToInsertRow() throws SQLException {
		SQLException etothrow = new NzResultSetNotUpdatableException();
		connection.LOGGER.fatal(getClass(), "insertRow", etothrow);
		throw etothrow;	
	}

	/**
	 * Returns rows from the cached chunk. At the end of a chunk, the checks below decide between
	 * end of data and a refill from the connection.
	 */
	public boolean next() throws SQLException {
		String method = "next";
		connection.LOGGER.entry(getClass(), method);
		
		// With no cached rows at all, iteration ends at once without asking the connection for
		// more.
		if (this.rows.size() == 0) {
			isAfterLast = true;
			connection.LOGGER.debug(getClass(), method, "rows.size() == 0");
			connection.LOGGER.exit(getClass(), method, false);
			return false;
		}   
		
		// If we are at the end of cached chunk ?
		if (this.rowPointer == this.rows.size()) {
			// A short chunk means there is no more data. With threshold 100, a chunk of 40 ends
			// here once rowPointer is 40, while a chunk of exactly 100 goes on to the refill
			// branch. Fetch size 0 also ends here, so without a fetch size iteration stops after
			// the first chunk.
			if (this.getFetchSize() == 0 ||
					this.rowPointer < this.fetchSizeToCompare) {
				connection.LOGGER.debug(getClass(), method, "Last Row is fetched");
				this.isAfterLast = true;
				connection.LOGGER.exit(getClass(), method, false);
				return false;
			} else {
				// From the first refill on, the threshold is the statement fetch size instead of
				// the datasource batch size.
				this.fetchSizeToCompare = this.getFetchSize();
				this.connection.updateResultSet(this);
				// STATE EXECUTING together with an empty cache ends the iteration. Any other outcome
				// reads from the start of rows.
				if((this.connection.STATE == NzConnection.EXECUTING) && 
						(this.rows.size() == 0)){
					this.isAfterLast = true;
					connection.LOGGER.exit(getClass(), method, false);
					return false;
				} else {
					// Reading restarts at index 0 of rows, so this depends on updateResultSet
					// leaving only the new chunk in rows.
					this.rowPointer = 0;
				}
			}
		}
		// Post-increment: the row at the old pointer becomes current, and the pointer moves to the
		// next unread slot, where the end-of-chunk check above compares it with rows.size().
		this.currentRow = this.rows.get(this.rowPointer++);
		this.curentRowNumber += 1;
		
		connection.LOGGER.exit(getClass(), method, true);
		return true;
	}

	public boolean previous() throws SQLException {
		connection.LOGGER.fatal(getClass(), "previous", "This method is not supported");
		throw new NzResultSetNotScrollableException();
	}

	public void refreshRow() throws SQLException {
		SQLException etothrow = new NzResultSetNotUpdatableException();
		connection.LOGGER.fatal(getClass(), "insertRow", etothrow);
		throw etothrow;
	}

	public boolean relative(int rows) throws SQLException {
		SQLException etothrow = new NzResultSetNotScrollableException();
		connection.LOGGER.fatal(getClass(), "insertRow", etothrow);
		throw etothrow;
	}

	public boolean rowDeleted() throws SQLException {
		connection.LOGGER.fatal(getClass(), "rowDeleted", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "rowDeleted()");
	}

	public boolean rowInserted() throws SQLException {
		connection.LOGGER.fatal(getClass(), "rowInserted", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "rowInserted()");	
	}

	public boolean rowUpdated() throws SQLException {
		connection.LOGGER.fatal(getClass(), "rowUpdated", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "rowUpdated()");	
	}

	/**
	 * FETCH_FORWARD is accepted and changes nothing. FETCH_REVERSE and FETCH_UNKNOWN get the
	 * not-scrollable error, and any other int gets cytevio.res.invalid.fetch.direction.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		String method = "setFetchDirection"; 
		SQLException etothrow;
		
		connection.LOGGER.entry(getClass(), method, direction);
		
		switch (direction) {
		case ResultSet.FETCH_FORWARD :
			break;

		case ResultSet.FETCH_REVERSE :
		case ResultSet.FETCH_UNKNOWN :
			etothrow = new NzResultSetNotScrollableException();
			connection.LOGGER.fatal(getClass(), "setFetchDirection", etothrow);
			throw etothrow;

		default :
			etothrow = new NzSQLException(
					"cytevio.res.invalid.fetch.direction",
					"HY000", 11427, new Object[] {});
			connection.LOGGER.fatal(getClass(), "setFetchDirection", etothrow);
			throw etothrow;
		}
		
		connection.LOGGER.exit(getClass(), method);
	}

	/**
	 * Validates the size, then stores it on the statement, which is where getFetchSize and next()
	 * read it. Zero is allowed. With maxRows 50, a size of 60 is rejected with code 11425 and 50
	 * is accepted. Without a statement, the call only validates.
	 */
	public void setFetchSize(int rows) throws SQLException {
		String method = "setFetchSize";
		SQLException etothrow;
		
		connection.LOGGER.entry(getClass(), method, rows);
		
		if (rows < 0) {
			etothrow = new NzSQLException( "cytevio.invalid.fetch.size",
					"HY000", 11424, new Object[] {});
			connection.LOGGER.fatal(getClass(), "setFetchSize", etothrow);
			throw etothrow;
		}

		if ((statement != null) && (statement.getMaxRows() > 0) && (rows > statement.getMaxRows())) {
			etothrow = new NzSQLException( "cytevio.invalid.fetch.size",
					"HY000", 11425, new Object[] {});
			connection.LOGGER.fatal(getClass(), "setFetchSize", etothrow);
			throw etothrow;
		}

		if (statement != null) {
			statement.setFetchSize(rows);
		}
		
		connection.LOGGER.exit(getClass(), method);		
	}

	/**
	 * The update methods from here on each log a fatal message and throw
	 * NzMethodNotImplementedException. None of them changes any state.
	 */
	public void updateArray(int columnIndex, Array x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateArray", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateArray(int,Array)");	
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateArray", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateArray(String,Array)");	
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateAsciiStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateAsciiStream(int,Array)");	
	}

	public void updateAsciiStream(String columnName, InputStream x, int length)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateAsciiStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateAsciiStream(String,Array)");	
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBigDecimal", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBigDecimal(int,BigDecimal)");	
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBigDecimal", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBigDecimal(int,BigDecimal)");
		
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBinaryStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBigDecimal(int,InputStream)");
	
	}

	public void updateBinaryStream(String columnName, InputStream x, int length)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBinaryStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBigDecimal(String,InputStream)");
	
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBlob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBlob(int,InputStream)");
	
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBlob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBlob(String,InputStream)");
	
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBoolean", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBoolean(int,boolean)");
	
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBoolean", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBoolean(String,boolean)");
	
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateByte", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateByte(int,byte)");
	
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateByte", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateByte(String,byte)");
	
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBytes", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBytes(int,byte[])");
	
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBytes", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBytes(String,byte[])");

	}

	public void updateCharacterStream(int columnIndex, Reader x, int length)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateCharacterStream(int,Reader,int)");	
	}

	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateCharacterStream(String,Reader,int)");
	
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateClob(int,Clob)");
	
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateClob(String,Clob)");
	
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateDate", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateDate(int,Date)");
	
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateDate", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateDate(String,Date)");
	
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateDouble", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateDouble(int,double)");
	
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateDouble", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateDouble(String,double)");
	
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateFloat", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateFloat(int,float)");
	
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateFloat", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateFloat(String,float)");
	
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateInt", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateInt(int,int)");
	
	}

	public void updateInt(String columnName, int x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateInt", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateInt(String,int)");
	
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateLong", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateLong(int,long)");
	
	}

	public void updateLong(String columnName, long x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateLong", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateLong(String,long))");
	
	}

	public void updateNull(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNull", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNull(int)");
	
	}

	public void updateNull(String columnName) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNull", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNull(String)");
	
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateObject", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateObject(int,Object)");
	
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateObject", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateObject(String,Object)");
	
	}

	public void updateObject(int columnIndex, Object x, int scale)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateObject", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateObject(int,Object,scale))");

	}

	public void updateObject(String columnName, Object x, int scale)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateObject", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateObject(String,Object,scale)");

	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateRef", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateRef(int,Ref)");

	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateRef", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateRef(String,Ref)");

	}

	public void updateRow() throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateRow", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateRow()");

	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateShort", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateShort(int,short)");

	}

	public void updateShort(String columnName, short x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateShort", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateShort(String,short)");

	}

	public void updateString(int columnIndex, String x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateString", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateString(int,String)");
	
	}

	public void updateString(String columnName, String x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateString", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateString(String,String)");
	
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateTime", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateTime(int,Time)");

	}

	public void updateTime(String columnName, Time x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateTime", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateTime(String,Time)");

	}

	public void updateTimestamp(int columnIndex, Timestamp x)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateTimestamp", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateTimestamp(int,Timestamp)");

	}

	public void updateTimestamp(String columnName, Timestamp x)
	throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateTimestamp", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateTimestamp(String,Timestamp)");

	}

	/**
	 * Reflects only the most recent typed read, because each decoder sets wasNull before
	 * converting. It must be checked right after the getter it refers to.
	 */
	public boolean wasNull() throws SQLException {
		return wasNull;
	}
	
	/**
	 * Empties the cached chunk and resets the row counter. rowPointer, currentRow and isAfterLast
	 * keep their values; next() sets rowPointer to 0 itself after a refill.
	 */
	public void clean(){
		this.curentRowNumber = 0;
		this.rows.clear();
	}
	
	/**
	 * Both wrapper methods throw for every interface, including NzResultSet itself.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new NzFeatureNotSupportedException("isWrapperFor()");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new NzFeatureNotSupportedException("unwrap()");
	}

	public int getHoldability() throws SQLException {
		// A fixed value, returned without consulting the connection.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean isClosed() throws SQLException {
		return this.isClosed;
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// Typed object retrieval is not supported on either path.
		connection.LOGGER.fatal(getClass(), "getObject", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getObject(int, Class)");
	}

	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getObject", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getObject(String, Class)");
	}

	/**
	 * The N variants share the plain text path. Pg already decodes with Encoding.UNICODE, and Dbos
	 * picks the decoder per NzType.
	 */
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public String getNString(String columnName) throws SQLException {
		return getString(columnName);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(columnName);
	}

	/**
	 * RowId, NClob and SQLXML access log a fatal message and throw NzMethodNotImplementedException
	 * for both index and name forms.
	 */
	public RowId getRowId(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getRowId", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getRowId(int)");
	}

	public RowId getRowId(String columnName) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getRowId", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getRowId(String)");
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getNClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getNClob(int)");
	}

	public NClob getNClob(String columnName) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getNClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getNClob(String)");
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getSQLXML", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getSQLXML(int)");
	}

	public SQLXML getSQLXML(String columnName) throws SQLException {
		connection.LOGGER.fatal(getClass(), "getSQLXML", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "getSQLXML(String)");
	}

	/**
	 * Updates for these types are rejected exactly like the older update methods above.
	 */
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateRowId", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateRowId(int,RowId)");
	}

	public void updateRowId(String columnName, RowId x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateRowId", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateRowId(String,RowId)");
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNString", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNString(int,String)");
	}

	public void updateNString(String columnName, String nString) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNString", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNString(String,String)");
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNClob(int,NClob)");
	}

	public void updateNClob(String columnName, NClob nClob) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNClob(String,NClob)");
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateSQLXML", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateSQLXML(int,SQLXML)");
	}

	public void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateSQLXML", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateSQLXML(String,SQLXML)");
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNCharacterStream(int,Reader,long)");
	}

	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNCharacterStream(String,Reader,long)");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateAsciiStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateAsciiStream(int,InputStream,long)");
	}

	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateAsciiStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateAsciiStream(String,InputStream,long)");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBinaryStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBinaryStream(int,InputStream,long)");
	}

	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBinaryStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBinaryStream(String,InputStream,long)");
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateCharacterStream(int,Reader,long)");
	}

	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateCharacterStream(String,Reader,long)");
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBlob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBlob(int,InputStream,long)");
	}

	public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBlob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBlob(String,InputStream,long)");
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateClob(int,Reader,long)");
	}

	public void updateClob(String columnName, Reader reader, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateClob(String,Reader,long)");
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNClob(int,Reader,long)");
	}

	public void updateNClob(String columnName, Reader reader, long length) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNClob(String,Reader,long)");
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNCharacterStream(int,Reader)");
	}

	public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNCharacterStream(String,Reader)");
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateAsciiStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateAsciiStream(int,InputStream)");
	}

	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateAsciiStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateAsciiStream(String,InputStream)");
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBinaryStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBinaryStream(int,InputStream)");
	}

	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBinaryStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBinaryStream(String,InputStream)");
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateCharacterStream(int,Reader)");
	}

	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateCharacterStream", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateCharacterStream(String,Reader)");
	}

	/**
	 * Stream and reader updates reject the same way with or without a length argument.
	 */
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBlob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBlob(int,InputStream)");
	}

	public void updateBlob(String columnName, InputStream inputStream) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateBlob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateBlob(String,InputStream)");
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateClob(int,Reader)");
	}

	public void updateClob(String columnName, Reader reader) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateClob(String,Reader)");
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNClob(int,Reader)");
	}

	public void updateNClob(String columnName, Reader reader) throws SQLException {
		connection.LOGGER.fatal(getClass(), "updateNClob", "This method is not supported");
		throw new NzMethodNotImplementedException("NzResultSet", "updateNClob(String,Reader)");
	}

	// Classes for indicating different Errors
	
	private class NzResultSetNotUpdatableException extends NzSQLException {
		/**
		 * Message key, SQLState and vendor code passed to NzSQLException. Every rejected update or
		 * insert reports this same key and code.
		 */
		private static final String key = "cytevio.res.not.updatable";
		private static final String state = "HY000";
		private static final int errorCode = 11421;

		public NzResultSetNotUpdatableException () {
			super(key, state, errorCode, new Object[0]);
		}
	}
	
	private class NzResultSetNotScrollableException extends NzSQLException {
		/**
		 * Key, SQLState and code for every cursor movement other than next(), and for reverse or
		 * unknown fetch directions.
		 */
		private static final String key = "cytevio.res.not.scrollable";
		private static final String state = "HY000";
		private static final int errorCode = 11420;

		public NzResultSetNotScrollableException () {
			super(key, state, errorCode, new Object[0]);
		}
	}
	
	/**
	 * Check Whether this ResultSet is in a usable state.
	 */
	private void checkResultSet() throws SQLException {
		SQLException etothrow;
		
		// Closed is checked first, so a closed result set reports cytevio.res.closed even if
		// next() was never called.
		if (this.isClosed) {
			etothrow = new NzSQLException("cytevio.res.closed", "HY008", 11428, new Object[0]);
			connection.LOGGER.fatal(getClass(), "checkResultSet", etothrow);
			throw etothrow;
		}

		// currentRow is null until the first successful next(), so any typed getter called before
		// next() fails here with cytevio.res.invalid.cur.state.
		if (this.currentRow == null) {
			etothrow = new NzSQLException("cytevio.res.invalid.cur.state", "HY008", 11422, new Object[0]);
			connection.LOGGER.fatal(getClass(), "checkResultSet", etothrow);
			throw etothrow;
		}
	}
	
	/**
	 * Turns an origin date plus a day offset into a java.sql.Date at midnight in the calendar's
	 * zone. The first block converts the origin to an integer day number using truncating integer
	 * division; the offset is added, and the second block converts back to year, month and day.
	 * With origin 2000-01-01 the day number is 2451545. Offset 0 converts back to 2000-01-01 and
	 * offset -1 to 1999-12-31.
	 */
	private Date getJulianDate(int year, int month, int date, int data, Calendar calendar) {
		// m12 is -1 for January and February and 0 for all other months, because Java division
		// truncates toward zero: (1-14)/12 is -1 and (3-14)/12 is 0.
		int m12 = (month - 14) / 12;

		int julianDate = (1461 * (year + 4800 + m12)) / 4;
		julianDate += (367 * (month - 2 - 12 * m12)) / 12;
		julianDate -= (3 * ((year + 4900 + m12) / 100)) / 4;
		julianDate += date - 32075;

		// data is an offset in days from the start date
		int finalDate = julianDate + data;

		// For day number 2451545, these steps give n 68, i 99 and j 11, then d 1, m 1 and y 2000.
		int l = finalDate + 68569;
		int n = (4 * l) / 146097;
		l -= (146097 * n + 3) / 4;
		int i = (4000 * (l + 1)) / 1461001;
		l -= (1461 * i) / 4 - 31;
		int j = (80 * l) / 2447;
		int d = l - (2447 * j) / 80;
		l = j / 11;
		int m = j + 2 - (12 * l);
		int y = 100 * (n - 49) + i + l;
		
		// Resetting to epoch zero first keeps the MILLISECOND field at 0, because set(y, m, d, h,
		// min, s) does not touch it. Calendar months are 0-based, hence m-1.
		calendar.setTimeInMillis(0);
		calendar.set(y, m-1, d, 0, 0, 0);
		connection.LOGGER.debug(getClass(), "getJulianTimestamp", "Year=" + y + " Month=" + m
				+ " Date=" + d + " " + "\nTime in millisec=" + calendar.getTimeInMillis());
		
		return new Date(calendar.getTimeInMillis());
	}

	/**
	 * Converts a julian offset to the corresponding timestamp. It mainly
	 * performs 3 things: 1. Rollover of date and time part in case the time
	 * part is negative. 2. Julian date to year, month and date conversion.
	 * 3. Conversion of fraction seconds, seconds, hour, minutes. The obtained
	 * values are processed to generate the timestamp.
	 * 
	 * @param year
	 *            year at which origin of julian is started
	 * @param month
	 *            month at which origin of julian is started
	 * @param date
	 *            date at which origin of julian is started
	 * @param data
	 *            the offset in microseconds returned from server
	 * @param calendar
	 *            the calendar used to build the timestamp
	 * @return final timestamp for julian component
	 */
	private Timestamp getJulianTimestamp(int year, int month, int date, long data, Calendar calendar) throws SQLException {
		// 86400000000 is the number of microseconds in a day, so _date counts whole days,
		// truncated toward zero, and the remainder below keeps the sign of data.
		long _date = data / 86400000000L;
		int m12 = (month - 14) / 12;
		int julianDate = (1461 * (year + 4800 + m12)) / 4;
		julianDate += (367 * (month - 2 - 12 * m12)) / 12;
		julianDate -= (3 * ((year + 4900 + m12) / 100)) / 4;
		julianDate += date - 32075;

		// move a negative time part into the previous day
		long _time = data % 86400000000L;
		// Example: data -1 gives _date 0 and _time -1. These become _date -1 and _time
		// 86399999999, which is 1999-12-31 23:59:59.999999 from a 2000-01-01 origin.
		if (_time < 0) {
			_time += 86400000000L;
			_date -= 1;
		}
		// checking for negative julian dates
		if (date < -julianDate) {
			throw new NzSQLException( "cytevio.neg.julian.dayz", "HY000", 1100, new Object[0]);
		}

		// Adds the day offset to the origin's day number, then applies the same inverse conversion
		// as getJulianDate.
		int finalDate = (int) (julianDate + _date);

		calendar.setTimeInMillis(0);
		int l = finalDate + 68569;
		int n = (4 * l) / 146097;
		l -= (146097 * n + 3) / 4;
		int i = (4000 * (l + 1)) / 1461001;
		l -= (1461 * i) / 4 - 31;
		int j = (80 * l) / 2447;
		int d = l - (2447 * j) / 80;
		l = j / 11;
		int m = j + 2 - (12 * l);
		int y = 100 * (n - 49) + i + l;

		// fraction in nanoseconds
		int fraction = ((int) (_time % 1000000)) * 1000;
		// Taking the sub-second microseconds as nanoseconds turns 999999 µs into 999999000 ns.
		// _time is then whole seconds of the day, from 0 to 86399.
		_time /= 1000000;

		// convert to hour
		int hours = (int) (_time / 3600);
		// Because _time is at most 86399 here, hours ranges from 0 to 23 and the int casts cannot
		// overflow.
		_time -= (hours * 3600);
		int min = (int) (_time / 60);
		int sec = (int) (_time - min * 60);

		// set the values and return the timestamp
		calendar.set(y, m-1, d, hours, min, sec);
		
		// setNanos replaces the whole sub-second part, so the exact microsecond fraction overrides
		// the calendar's millisecond value, which is 0 here.
		Timestamp ts = new Timestamp(calendar.getTimeInMillis());
		ts.setNanos(fraction);
		connection.LOGGER.debug(getClass(), "getJulianTimestamp", "Year=" + y + " Month=" + m
				+ " Date=" + d + " Hour=" + hours + " Mins=" + min + " sec=" + sec + " " +
				"\nTime in millisec=" + calendar.getTimeInMillis() + "  Timestamp=" + ts);
		
		return ts;
	}

	private String IntervaltoText(long time, int month, int DateStyle) {
		int[] ymdhms = new int[6];
		StringBuffer sb = new StringBuffer(50);
		double[] fs = new double[1];

		if (interval2tm(time, month, ymdhms, fs) != 0)
			return null;

		if (encodeTimeSpan(ymdhms, fs[0], DateStyle, sb) != 0)
			return null;

		return sb.toString();
	}

	/**
	 * Appends the interval to sb in the form "1 year 2 mons 3 days 04:05:06.000007". Only non-zero
	 * date parts are written, and hh:mm:ss follows unless a non-zero date part has no time after
	 * it. A "+" appears on a part only after a negative part, so months -1 and days 2 give "-1 mon
	 * +2 days". The method returns 0 in every path.
	 */
	private int encodeTimeSpan(int[] ymdhms, double fsec, int style, StringBuffer sb) {
		boolean is_before = false;
		boolean is_nonzero = false;

		switch (style) {
		/*PostgresSTYLE*/
		case USE_ISO_DATES:
			/*
			 *  The sign of year and month are guaranteed to match, since they are
			 *  stored internally as "month". But we'll need to check for is_before and 
			 *  is_nonzero when determining the signs of hour/minute/seconds fields.
			 */
		{
			// The singular unit is used only for exactly 1 or -1: 1 gives "1 year", while 2 and -2
			// give "years".
			if (ymdhms[0] != 0) {
				sb.append(ymdhms[0]).append(" year");
				if (ymdhms[0] != 1 && ymdhms[0] != -1)
					sb.append("s");
				is_before = (ymdhms[0] < 0);
				is_nonzero = true;
			}
			if (ymdhms[1] != 0) {
				if (is_nonzero)
					sb.append(" ");

				if (is_before && ymdhms[1] > 0)
					sb.append("+");
				sb.append(ymdhms[1]).append(" mon");
				if (ymdhms[1] != 1 && ymdhms[1] != -1)
					sb.append("s");
				is_before = (ymdhms[1] < 0);
				is_nonzero = true;
			}
			if (ymdhms[2] != 0) {
				if (is_nonzero)
					sb.append(" ");

				if (is_before && ymdhms[2] > 0)
					sb.append("+");
				sb.append(ymdhms[2]).append(" day");
				if (ymdhms[2] != 1 && ymdhms[2] != -1)
					sb.append("s");
				is_before = (ymdhms[2] < 0);
				is_nonzero = true;
			}
			/* special case: no time part after a non-zero date part */
			if (is_nonzero && ymdhms[3] == 0 && ymdhms[4] == 0 && ymdhms[5] == 0 && fsec == 0)
				break;

			// Any negative time field puts one "-" before hh:mm:ss, and the fields are then
			// printed as absolute values, so hours, minutes and seconds of -1 print "-01:01:01". A
			// positive time after a negative date part gets "+", as in "-3 days +04:00:00".
			boolean minus = (ymdhms[3] < 0 || ymdhms[4] < 0 || ymdhms[5] < 0 || fsec < 0);

			if (is_nonzero)
				sb.append(" ");
			if (minus)
				sb.append("-");
			else if (is_before)
				sb.append("+");
}     

// Two-digit padding by hand: a value whose division by 10 gives 0 gets a leading 0, so 5 and -5
// both print "05" and 12 prints "12".
if(ymdhms[3] != 0) {
	if( ymdhms[3]/10 != 0 ) 
		sb.append(Math.abs( ymdhms[3]));
	else {
		sb.append("0");
		sb.append(Math.abs( ymdhms[3]));
	}
} else
	sb.append("00");

sb.append(":");

if(ymdhms[4] != 0) {
	if( ymdhms[4]/10 != 0 ) 
		sb.append(Math.abs( ymdhms[4]));
	else {
		sb.append("0");
		sb.append(Math.abs( ymdhms[4]));
	}
} else
	sb.append("00");

// From here on the output holds a time part, so the trailing "0" below is written only for styles
// that skip this case.
is_nonzero = true;

if ( ymdhms[5] != 0) {
	if ( (ymdhms[5])/10 != 0 )
		sb.append(":").append(Math.abs( ymdhms[5]));
	else {
		sb.append(":0");
		sb.append(Math.abs( ymdhms[5]));
	}
} else {
	sb.append(":00");
}

// fsec holds whole microseconds and is printed with six digits. For example, 500000 prints
// ".500000" and 5000 prints ".005000".
if (fsec != 0) {
	sb.append(".").append(String.format("%06d", (long) Math.abs( fsec)));
}

break;
		default:
			break;            
		}

		if (!is_nonzero)
			sb.append("0");

		return 0;
	}

	/**
	 * Splits an interval into years, months, days, hours, minutes, seconds and leftover
	 * microseconds. month is split on its own: 14 gives 1 year 2 months, and -14 gives -1 and -2.
	 * micros is in microseconds and is handled as a double, which is exact only up to 2^53 µs,
	 * about 285 years.
	 */
	private int interval2tm(long micros, int month, int[] ymdhms, double[] fsec) {
		ymdhms[0] = month / 12;
		ymdhms[1] = month % 12;

		// Days, hours, minutes and seconds are removed largest first, using 8.64E10, 3.6E09, 6E07
		// and 1E6 microseconds per unit, and each call passes the remainder to the next.
		// 3661000000 gives 0 days, 1 hour, 1 minute and 1 second; 1902978 gives 1 second with
		// 902978 left in fsec.
		double time = micros;
		time = timecheck(time, 8.64E10, ymdhms, 2);
		time = timecheck(time, 3.6E09, ymdhms, 3);
		time = timecheck(time, 6E07, ymdhms, 4);
		time = timecheck(time, 1E6, ymdhms, 5);
		// What remains after whole seconds is the microsecond fraction, with the sign of the
		// total.
		fsec[0] = time;

		return 0;
	}

	/**
	 * Removes whole units of unitSize from time, rounding toward zero so every part keeps the sign
	 * of the total. For example, -3661000000 with the hour size yields -1 and leaves -61000000.
	 * Math.rint keeps the subtraction on whole microseconds.
	 */
	private double timecheck(double time, double unitSize, int[] ymdhms, int index) {
		double count = 0;

		if (time < 0)
			count = Math.ceil(time/ unitSize);
		else
			count = Math.floor(time / unitSize);

		// Skipping the subtraction when count is 0 also covers the -0.0 that Math.ceil returns for
		// small negatives: it compares equal to 0, and the int cast stores it as 0.
		if(count != 0)
			time -= Math.rint(count * unitSize);
		ymdhms[index] = (int) count;

		return time;
	}

	/**
	 * Formats a zone offset given in seconds as a sign, hh, and :mm when the minutes are non-zero.
	 * The sign is inverted: 0 or below gets "+" and a positive value gets "-". So -19800 gives
	 * "+05:30", 18000 gives "-05" and 0 gives "+00". Seconds beyond whole minutes are dropped.
	 */
	private String tzValue(int value) {
		int hour = Math.abs( value)/ 3600;
		int minute = Math.abs( value)/ 60;
		minute = minute%60;

		StringBuffer sb = new StringBuffer(16);

		if (hour != 0) {
			if( (hour)/10 != 0 ) 
				sb.append( hour);
			else {
				sb.append("0");
				sb.append( hour);
			}
		} else
			sb.append("00");

		if ( minute != 0) {
			if ( (minute)/10 != 0 ) {
				sb.append(":");
				sb.append( minute);
			} else {
				sb.append(":0");
				sb.append( minute);
			}
		}	          

		if ( value <= 0)
			sb.insert(0, '+');
		else
			sb.insert(0, '-');

		return new String(sb);
	}

	/**
	 * The text decoder behind most Pg getters. It checks state and the 1-based index, records
	 * wasNull, and decodes the column bytes with Encoding.UNICODE. An index below 1 or above the
	 * column count raises SQLState 07009 with the index as its argument.
	 */
	private String getPgString(int columnIndex) throws SQLException {
		String method = "getPgString";
		checkResultSet();

		if (columnIndex < 1 || columnIndex > this.metadata.getColumnCount()) {
			SQLException ex = new NzSQLException( "cytevio.col.idx.out.of.range",
					"07009", 11430, new Object[] {Integer.valueOf(columnIndex)});
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		} else {
			metadata.getColumnMetadata(columnIndex);
		}
		
		// data is 0-based while JDBC columns are 1-based. A null array is how the row marks SQL
		// NULL.
		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);
		String value = (data == null) ? null : Encoding.UNICODE.decode(data);

		return value;
	}


	/**
	 * NULL gives 0. Callers tell it apart from a real 0 through wasNull, which getPgString has
	 * already set.
	 */
	private long getPgLong(int columnIndex) throws SQLException {
		String str = this.getPgString(columnIndex);
		long value = 0;

		// The column type picks the parse. The floating types parse as float or double and
		// truncate toward zero, so "2.9" gives 2 and "-2.9" gives -2. NUMERIC and DECIMAL drop
		// everything from the first '.', so "12.75" gives 12 and a warning is chained. Every other
		// type must be a plain integer literal.
		if (str != null) {
			ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
			PgType pgType = columnMetadata.getPgType();

			try {
				switch (pgType) {					
				case PG_FLOAT:
				case PG_REAL:
					value = Float.valueOf(str).longValue();
					break;
				case PG_DOUBLE:
					value = Double.valueOf(str).longValue();
					break;
				case PG_NUMERIC:
				case PG_DECIMAL:
					int index = str.indexOf('.');
					value = Long.parseLong(index < 0 ? str : str.substring(0, index));
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				default:
					value = Long.parseLong(str);
				}
			} catch (NumberFormatException e) {
				SQLException etothrow = new NzSQLException( "cytevio.res.bad.num",
						"HY000", 1013, new Object[] {str});
				connection.LOGGER.fatal(getClass(), "getPgLong", etothrow);
				throw etothrow;
			}
		}

		return value;
	}

	/**
	 * The same rules as getPgLong, narrowed to int; here the floating types also chain a
	 * loss-of-data warning. Float and double narrowing saturates, so "1e10" gives
	 * Integer.MAX_VALUE, while the text "3000000000" on an integer column fails with code 1012.
	 */
	private int getPgInt(int columnIndex) throws SQLException {
		String str = this.getPgString(columnIndex);
		int value = 0;

		if (str != null) {
			ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
			PgType pgType = columnMetadata.getPgType();

			try {
				switch (pgType) {
				case PG_FLOAT:
				case PG_REAL:
					value = Float.valueOf(str).intValue();
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				case PG_DOUBLE:
					value = Double.valueOf(str).intValue();
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				case PG_NUMERIC:
				case PG_DECIMAL:
					int index = str.indexOf('.');
					value = Integer.parseInt(index < 0 ? str : str.substring(0, index));
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				default:
					value = Integer.parseInt(str);
				}
			} catch (NumberFormatException e) {
				SQLException etothrow = new NzSQLException( "cytevio.res.bad.num", 
						"HY000", 1012, new Object[] {str});
				connection.LOGGER.fatal(getClass(), "getPgInt", etothrow);
				throw etothrow;
			}
		}

		return value;

	}

	/**
	 * Re-encodes the text as ASCII. new String(data) decodes with the platform default charset,
	 * and getBytes("ASCII") replaces each character it cannot map with '?'.
	 */
	private InputStream getPgAsciiStream(int columnIndex) throws SQLException {
		SQLException etothrow;

		checkResultSet();

		InputStream value = null;

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		try {
			if (data != null)
				value = new ByteArrayInputStream(new String(data).getBytes("ASCII"));
		} catch (UnsupportedEncodingException e) {
			etothrow = new NzSQLException(e.getMessage(),
					"HY000", 1100, new Object[] {});
			connection.LOGGER.fatal(getClass(), "getPgAsciiStream", etothrow);
			throw etothrow;
		}

		return value;
	}

	/**
	 * A scale of -1 keeps the parsed scale. Any other scale goes through setScale without a
	 * rounding mode, so "1.2" at scale 3 gives 1.200, while "1.25" at scale 1 throws
	 * ArithmeticException instead of rounding. Malformed text becomes code 1010 with the parser's
	 * message.
	 */
	private BigDecimal getPgBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal value = null;

		String str = this.getPgString(columnIndex);

		try {
			if (str != null) {
				value = new BigDecimal(str);
				value = (scale == -1) ? value : value.setScale(scale);
			}
		} catch (NumberFormatException e) {
			SQLException etothrow = new NzSQLException(e.getMessage(),
					"HY000", 1010, new Object[] {});
			connection.LOGGER.fatal(getClass(), "getPgBigDecimal", etothrow);
			throw etothrow;
		}

		return value;
	}

	/**
	 * Streams the raw column bytes. ByteArrayInputStream reads the row's array directly, so the
	 * stream reflects the cached data as stored.
	 */
	private InputStream getPgBinaryStream(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);
		InputStream value = (data == null) ? null : new ByteArrayInputStream(data);

		return value;
	}

	/**
	 * Only the first character counts: "t", "T" and "1" give true, so "true" and "1" are true,
	 * while "false", "f", "0" and "yes" are false. NULL gives false with wasNull set.
	 */
	private boolean getPgBoolean(int columnIndex) throws SQLException {
		String str = this.getPgString(columnIndex);
		boolean value = false;

		if (str != null) {
			char c = str.charAt(0);

			value = ((c == 't') || (c == 'T') || (c == '1'));
		}

		return value;
	}

	/**
	 * The same parse rules as getPgLong within the byte range. The floating types narrow through
	 * byteValue, which goes through int, so 300.0 gives 44, the low 8 bits of 300. The text "300"
	 * on an integer column fails with code 1011.
	 */
	private byte getPgByte(int columnIndex) throws SQLException {
		String str = this.getPgString(columnIndex);
		byte value = 0;

		if (str!= null) {
			ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
			PgType pgType = columnMetadata.getPgType();

			try {
				switch (pgType) {
				case PG_FLOAT:
				case PG_REAL:
					value = Float.valueOf(str).byteValue();
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				case PG_DOUBLE:
					value = Double.valueOf(str).byteValue();
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				case PG_NUMERIC:
				case PG_DECIMAL:
					int index = str.indexOf('.');
					value = Byte.parseByte(index < 0 ? str : str.substring(0, index));
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				default:
					value = Byte.parseByte(str);
				}
			} catch (NumberFormatException e) {
				SQLException etothrow = new NzSQLException( "cytevio.res.bad.num",
						"HY000", 1011, new Object[] {str});
				connection.LOGGER.fatal(getClass(), "getPgByte", etothrow);
				throw etothrow;
			}
		}

		return value;
	}

	/**
	 * Returns the row's own array, not a copy, so writes into it change what later getters read
	 * for this row.
	 */
	private byte[] getPgBytes(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] value = this.currentRow.data[columnIndex - 1];
		this.wasNull = (value == null);

		return value;	
	}

	/**
	 * Built from the decoded text, so it uses the same decoding as getString. NULL gives null.
	 */
	private Reader getPgCharacterStream(int columnIndex) throws SQLException {
		String str = this.getPgString(columnIndex);
		Reader value = (str == null) ? null : new CharArrayReader(str.toCharArray());

		return value;
	}

	/**
	 * Only PG_TIMESTAMP text is parsed as a timestamp, and its loss-of-data warning is chained
	 * before parsing, so the warning is added even when parsing then fails. Every other type must
	 * be yyyy-[m]m-[d]d text for Date.valueOf.
	 */
	private Date getPgDate(int columnIndex, Calendar cal) throws SQLException {
		String str = this.getPgString(columnIndex);
		Date value = null;

		if (str != null) {
			ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
			PgType pgType = columnMetadata.getPgType();

			try {
				switch (pgType) {
				case PG_TIMESTAMP:
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					Timestamp timestamp = Timestamp.valueOf(str);
					// The returned Date keeps the timestamp's time of day to the millisecond, and
					// the Calendar argument is left set to the same instant.
					cal.setTimeInMillis(timestamp.getTime());
					value = new Date(cal.getTimeInMillis());
					break;
				default:
					value = Date.valueOf(str);
					cal.setTime(value);
					value = new Date(cal.getTimeInMillis());
					break;
				}
			} catch (IllegalArgumentException e) {
				SQLException etothrow = new NzSQLException( "cytevio.res.bad.date",
						"HY000", 1017, new Object[] {str});
				connection.LOGGER.fatal(getClass(), "getPgDate", etothrow);
				throw etothrow;
			}
		}

		return value;
	}

	/**
	 * NULL gives 0 with wasNull set. Text such as "NaN" or "Infinity" parses to the matching
	 * double values; unparseable text yields code 1015.
	 */
	private double getPgDouble(int columnIndex) throws SQLException {
		String str = this.getPgString(columnIndex);

		try {
			double value = (str == null) ? 0 : Double.valueOf(str).doubleValue();
			return value;
		} catch (NumberFormatException e) {
			SQLException etothrow = new NzSQLException( "cytevio.res.bad.date",
					"HY000", 1015,  new Object[] {str});
			connection.LOGGER.fatal(getClass(), "getPgDouble", etothrow);
			throw etothrow;
		}
	}

	/**
	 * Works like getPgDouble at float precision. A value beyond the float range, such as "1e39",
	 * parses to Infinity instead of failing.
	 */
	private float getPgFloat(int columnIndex) throws SQLException {
		String str = this.getPgString(columnIndex);

		try {
			float value = (str == null) ? 0 : Float.valueOf(str).floatValue();
			return value;
		} catch (NumberFormatException e) {
			SQLException etothrow = new NzSQLException( "cytevio.res.bad.num",
					"HY000", 1016, new Object[] {str});
			connection.LOGGER.fatal(getClass(), "getPgFloat", etothrow);
			throw etothrow;
		}
	}

	/**
	 * Returns the column value as the object matching its Pg type.
	 * */
	private Object getPgObject(int columnIndex) throws SQLException {
		// Picks the Java class by PgType: Float for FLOAT and REAL, Double, BigDecimal for NUMERIC
		// and DECIMAL, Timestamp for TIMESTAMP and ABSTIME, and Boolean. Character-like types give
		// String, and BYTEINT, SMALLINT, INTEGER and OID, and BIGINT give Byte, Short, Integer and
		// Long. DATE gives Date, TIME gives Time, and INTERVAL and TIMETZ give String. Date and
		// time types use a fresh default Calendar. Any other PgType throws
		// cytevio.data.type.not.supported.
		Calendar cal = Calendar.getInstance();
		Object value = null;
		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		PgType pgType = columnMetadata.getPgType();

		// SQL NULL comes back as null, as in table rows. PG_INTERVAL and PG_TIMETZ go through the
		// public getString, which dispatches on type again.
		switch (pgType) {
		case PG_FLOAT:
		case PG_REAL:
			value = this.getPgFloat(columnIndex);
			break;
		case PG_DOUBLE:
			value = this.getPgDouble(columnIndex);
			break;
		case PG_NUMERIC:
		case PG_DECIMAL:
			value = this.getPgBigDecimal(columnIndex, -1);
			break;
		case PG_TIMESTAMP:
		case PG_ABSTIME:
			value = this.getPgTimestamp(columnIndex, cal);
			break;
		case PG_BOOLEAN:
			value = this.getPgBoolean(columnIndex);
			break;
		case PG_NAME:
		case PG_CHAR:
		case PG_BPCHAR:
		case PG_VARCHAR:
		case PG_INT2VECTOR:
		case PG_REG_PROCEDURE:
		case PG_TEXT:
		case PG_NCHAR:
		case PG_NVARCHAR:
			value = this.getPgString(columnIndex);
			break;
		case PG_BYTEINT:
			value = this.getPgByte(columnIndex);
			break;
		case PG_SMALLINT:
			value = this.getPgShort(columnIndex);
			break;
		case PG_INTEGER:
		case PG_OID:
			value = this.getPgInt(columnIndex);
			break;
		case PG_BIGINT:
			value = this.getPgLong(columnIndex);
			break;
		case PG_DATE:
			value = this.getPgDate(columnIndex, cal);
			break;
		case PG_TIME:
			value = this.getPgTime(columnIndex, cal);
			break;
		case PG_INTERVAL:
		case PG_TIMETZ:
			value = this.getString(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException( "cytevio.data.type.not.supported",
					"HY000", 11429, new Object[] {pgType});
			connection.LOGGER.fatal(getClass(), "getPgObject", etothrow);
			throw etothrow;

		}

		// The numeric and boolean getters box 0 or false for NULL. wasNull, set by the inner read,
		// is what turns those values into null.
		return this.wasNull ? null : value;
	}

	/**
	 * The same rules as getPgInt within the short range: 40000.0 on a float column narrows through
	 * int to -25536, while the text "40000" on an integer column fails with code 1014.
	 */
	private short getPgShort(int columnIndex) throws SQLException {
		String str = this.getPgString(columnIndex);
		short value = 0;

		if (str != null) {
			ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
			PgType pgType = columnMetadata.getPgType();

			try {
				switch (pgType) {
				case PG_FLOAT:
				case PG_REAL:
					value = Float.valueOf(str).shortValue();
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				case PG_DOUBLE:
					value = Double.valueOf(str).shortValue();
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				case PG_NUMERIC:
				case PG_DECIMAL:
					int index = str.indexOf('.');
					value = Short.parseShort(index < 0 ? str : str.substring(0, index));
					this.addWarnings(new SQLWarning("The operation may lead to loss of data"));
					break;
				default:
					value = Short.parseShort(str);
				}			
			} catch (NumberFormatException e) {
				SQLException etothrow = new NzSQLException( "cytevio.res.bad.num",
						"HY000", 1014, new Object[] {str});
				connection.LOGGER.fatal(getClass(), "getPgShort", etothrow);
				throw etothrow;
			}
		}

		return value;
	}

	/**
	 * Return the time value built with the provided Calendar
	 */
	private Time getPgTime(int columnIndex, Calendar cal) throws SQLException {
		// Non-timestamp text must be hh:mm:ss for Time.valueOf, so "12:00:00.5" fails with code
		// 1018. PG_TIMESTAMP text keeps its date, and the returned Time carries the full instant
		// in milliseconds.
		String str = this.getPgString(columnIndex);
		Time value = null;

		if (str != null) {
			ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
			PgType pgType = columnMetadata.getPgType();

			try {
				switch (pgType) {
				case PG_TIMESTAMP:
					cal.setTimeInMillis(Timestamp.valueOf(str).getTime());
					value = new Time(cal.getTimeInMillis()); 
					break;
				default:
					cal.setTimeInMillis(Time.valueOf(str).getTime());
					value = new Time(cal.getTimeInMillis());
					break;
				}
			} catch (IllegalArgumentException e) {
				SQLException etothrow = new NzSQLException("cytevio.res.bad.time",
						"HY000", 1018, new Object[] { str });
				connection.LOGGER.fatal(getClass(), "getPgTime", etothrow);
				throw etothrow;
			}
		}

		return value;
	}

	/**
	 * PG_DATE text becomes midnight of that day in the default zone. Other text must be yyyy-mm-dd
	 * hh:mm:ss with an optional fraction, and the returned value keeps up to nanosecond precision,
	 * while the Calendar argument only receives the millisecond value.
	 */
	private Timestamp getPgTimestamp(int columnIndex, Calendar cal) throws SQLException {
		String str = this.getPgString(columnIndex);
		Timestamp value = null;

		if (str != null) {
			ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
			PgType pgType = columnMetadata.getPgType();

			try {
				switch (pgType) {
				case PG_DATE:
					Date date = Date.valueOf(str);
					cal.setTime(date);
					value = new Timestamp(cal.getTimeInMillis());
					break;
				default:
					value = Timestamp.valueOf(str);
					cal.setTimeInMillis(value.getTime());
				}
			} catch(IllegalArgumentException e) {
				SQLException etothrow = new NzSQLException("cytevio.res.bad.timestamp",
						"HY000", 1019, new Object[] { str });
				connection.LOGGER.fatal(getClass(), "getPgTimestamp", etothrow);
				throw etothrow;			
			}
		}

		return value;
	}

	/**
	 * Goes through the public getString, which decodes binary values on a DBOS result set. The
	 * text is then encoded with String.getBytes() in the platform default charset.
	 */
	private InputStream getPgUnicodeStream(int columnIndex) throws SQLException {
		String str = this.getString(columnIndex);
		return (str != null) ? new ByteArrayInputStream(str.getBytes()) : null;
	}
	
	/**
	 * The getDbosXXX methods return 
	 * 							1. either null (or zero) if the data was sql NULL 
	 * 							2. or the value decoded from the binary row data
	 * 
	 * Binary data of type numeric is packed, hence we have to unpack it
	 * before working with it
	 * */
	
	private String getDbosString(int columnIndex) throws SQLException {
		String method = "getDbosString";
		Calendar cal = Calendar.getInstance();
		String value = null;

		// Each Dbos decoder starts the same way: a state check, wasNull from the null marker, then
		// a switch on the column's NzType. Types a decoder does not list throw cytevio.bad.value
		// with the type as its argument.
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();
		
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			// Booleans and byteints print their signed byte value, so a bool stored as 1 prints
			// "1".
			value = String.valueOf(data[0]);
			break;
		case NZ_SMALLINT:
			value = String.valueOf(NzType.byteArrToInt16(data));
			break;
		case NZ_INTEGER:
			value = String.valueOf(NzType.byteArrToInt32(data));
			break;
		case NZ_BIGINT:
			value = String.valueOf(NzType.byteArrToInt64(data));
			break;
		case NZ_FLOAT:
			// intBitsToFloat reinterprets the 32 bits as an IEEE float instead of converting the
			// integer, so the bit pattern of 1.5f prints "1.5".
			value = String.valueOf(Float.intBitsToFloat(NzType.byteArrToInt32(data)));
			break;
		case NZ_DOUBLE:
			value = String.valueOf(Double.longBitsToDouble(NzType.byteArrToInt64(data)));
			break;
		case NZ_NUMERIC:
			// The column size packs the precision into bits 8 to 14 and the scale into the low
			// byte, so a size of 0x0C02 gives precision 12 and scale 2. count is the true size
			// divided by 4.
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			value = NzNumeric.decodeNumeric(data, prec, scale, count);
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
		case NZ_BINARY:
			// Single-byte text and binary are decoded as LATIN9, and the N types as UNICODE.
			value = Encoding.LATIN9.decode(data);
			break;

		case NZ_NVARCHAR:
		case NZ_NCHAR:
			value = Encoding.UNICODE.decode(data);
			break;

		case NZ_DATE:
			// Dates, times and timestamps are first decoded to java.sql objects with a fresh
			// default Calendar, then printed with toString as yyyy-mm-dd, hh:mm:ss and yyyy-mm-dd
			// hh:mm:ss.f.
			value = this.getDbosDate(columnIndex, cal).toString();
			break;

		case NZ_TIME:
			value = this.getDbosTime(columnIndex, cal).toString();
			break;

		case NZ_TIMESTAMP:
			value = this.getDbosTimestamp(columnIndex, cal).toString();
			break;
		case NZ_INTERVAL:
			value = this.getDbosInterval(columnIndex);
			break;
		case NZ_TIMEZONE:
			value = this.getDbosTimezone(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}

		return value;
	}

	private int getDbosInt(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return 0;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		int value = 0;

		// Wider sources are narrowed by plain casts, which keep the low 32 bits, so a BIGINT of
		// 4294967297 gives 1. Floats and doubles truncate toward zero and saturate at the int
		// limits, and NaN gives 0.
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			value = data[0];
			break;
		case NZ_SMALLINT:
			value = NzType.byteArrToInt16(data);
			break;
		case NZ_INTEGER:
			value = NzType.byteArrToInt32(data);
			break;
		case NZ_BIGINT:
			value = (int) NzType.byteArrToInt64(data);
			break;
		case NZ_FLOAT:
			value = (int) Float.intBitsToFloat(NzType.byteArrToInt32(data));
			break;
		case NZ_DOUBLE:
			value = (int) Double.longBitsToDouble(NzType.byteArrToInt64(data));
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			String val = NzNumeric.decodeNumeric(data, prec, scale, count);
			// NUMERIC text is cut at the first '.', so "-12.9" gives -12. A value outside the int
			// range throws NumberFormatException directly.
			value = Integer.parseInt(val.indexOf('.') == -1 ? val : val.substring(0, val.indexOf('.')));
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			// Character columns are decoded with the platform default charset and trimmed, so
			// padded CHAR text such as "42   " parses. Text that is not an integer throws
			// NumberFormatException.
			value = Integer.parseInt((new String(data)).trim());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosInt", etothrow);
			throw etothrow;
		}

		return value;
	}

	private float getDbosFloat(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return 0;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		float value = 0;

		// Every numeric source widens or rounds to float, so a BIGINT above 2^24 can lose low
		// digits: 16777217 becomes 16777216.
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			value = data[0];
			break;
		case NZ_SMALLINT:
			value = NzType.byteArrToInt16(data);
			break;
		case NZ_INTEGER:
			value = NzType.byteArrToInt32(data);
			break;
		case NZ_BIGINT:
			value = NzType.byteArrToInt64(data);
			break;
		case NZ_FLOAT:
			value = Float.intBitsToFloat(NzType.byteArrToInt32(data));
			break;
		case NZ_DOUBLE:
			value = (float) Double.longBitsToDouble(NzType.byteArrToInt64(data));
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			value = Float.valueOf(NzNumeric.decodeNumeric(data, prec, scale, count));
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			value = Float.valueOf(new String(data).trim());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosFloat", etothrow);
			throw etothrow;
		}

		return value;
	}

	private double getDbosDouble(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return 0;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		double value = 0;

		// A double holds every int exactly, but BIGINT values above 2^53 round to the nearest
		// double. NUMERIC and character text are parsed with Double.valueOf.
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			value = data[0];
			break;
		case NZ_SMALLINT:
			value = NzType.byteArrToInt16(data);
			break;
		case NZ_INTEGER:
			value = NzType.byteArrToInt32(data);
			break;
		case NZ_BIGINT:
			value = NzType.byteArrToInt64(data);
			break;
		case NZ_FLOAT:
			value = Float.intBitsToFloat(NzType.byteArrToInt32(data));
			break;
		case NZ_DOUBLE:
			value = Double.longBitsToDouble(NzType.byteArrToInt64(data));
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			value = Double.valueOf(NzNumeric.decodeNumeric(data, prec, scale, count));
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			value = Double.valueOf(new String(data).trim());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosDouble", etothrow);
			throw etothrow;
		}

		return value;
	}

	private byte getDbosByte(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return 0;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		byte value = 0;

		// Narrowing casts keep the low 8 bits, so a SMALLINT of 300 gives 44 and 200 gives -56.
		// Floating values go through int first, so 300.7 also gives 44.
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			value = data[0];
			break;
		case NZ_SMALLINT:
			value = (byte) NzType.byteArrToInt16(data);
			break;
		case NZ_INTEGER:
			value = (byte) NzType.byteArrToInt32(data);
			break;
		case NZ_BIGINT:
			value = (byte) NzType.byteArrToInt64(data);
			break;
		case NZ_FLOAT:
			value = (byte) Float.intBitsToFloat(NzType.byteArrToInt32(data));
			break;
		case NZ_DOUBLE:
			value = (byte) Double.longBitsToDouble(NzType.byteArrToInt64(data));
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			String val = NzNumeric.decodeNumeric(data, prec, scale, count);
			// NUMERIC and text must fit the byte range once the fraction is cut, so "200" throws
			// NumberFormatException.
			value = Byte.parseByte(val.indexOf('.') == -1 ? val : val.substring(0, val.indexOf('.')));
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			value = Byte.parseByte((new String(data)).trim());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosByte", etothrow);
			throw etothrow;
		}

		return value;
	}

	private short getDbosShort(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return 0;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		short value = 0;

		// Casts keep the low 16 bits, so an INTEGER of 70000 gives 4464. NUMERIC and character
		// text must fit the short range or they throw NumberFormatException.
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			value = data[0];
			break;
		case NZ_SMALLINT:
			value = NzType.byteArrToInt16(data);
			break;
		case NZ_INTEGER:
			value = (short) NzType.byteArrToInt32(data);
			break;
		case NZ_BIGINT:
			value = (short) NzType.byteArrToInt64(data);
			break;
		case NZ_FLOAT:
			value = (short) Float.intBitsToFloat(NzType.byteArrToInt32(data));
			break;
		case NZ_DOUBLE:
			value = (short) Double.longBitsToDouble(NzType.byteArrToInt64(data));
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			String val = NzNumeric.decodeNumeric(data, prec, scale, count);
			value = Short.parseShort(val.indexOf('.') == -1 ? val : val.substring(0, val.indexOf('.')));
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			value = Short.parseShort((new String(data)).trim());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosShort", etothrow);
			throw etothrow;
		}

		return value;
	}

	private long getDbosLong(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return 0;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		long value = 0;

		// BOOL through BIGINT widen exactly. Floats and doubles truncate toward zero and saturate
		// at the long limits. NUMERIC "123.45" gives 123.
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			value = data[0];
			break;
		case NZ_SMALLINT:
			value = NzType.byteArrToInt16(data);
			break;
		case NZ_INTEGER:
			value = NzType.byteArrToInt32(data);
			break;
		case NZ_BIGINT:
			value = NzType.byteArrToInt64(data);
			break;
		case NZ_FLOAT:
			value = (long) Float.intBitsToFloat(NzType.byteArrToInt32(data));
			break;
		case NZ_DOUBLE:
			value = (long) Double.longBitsToDouble(NzType.byteArrToInt64(data));
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			String val = NzNumeric.decodeNumeric(data, prec, scale, count);
			value = Long.parseLong(val.indexOf('.') == -1 ? val : val.substring(0, val.indexOf('.')));
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			value = Long.parseLong((new String(data)).trim());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosLong", etothrow);
			throw etothrow;
		}

		return value;
	}

	private BigDecimal getDbosBigDecimal(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		BigDecimal value = null;

		// FLOAT and DOUBLE use their exact binary value, so 0.1f becomes
		// 0.100000001490116119384765625, while NUMERIC and text keep their decimal digits and
		// scale. A NaN or infinite float makes the BigDecimal constructor throw
		// NumberFormatException.
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			value = new BigDecimal(data[0]);
			break;
		case NZ_SMALLINT:
			value = new BigDecimal(NzType.byteArrToInt16(data));
			break;
		case NZ_INTEGER:
			value = new BigDecimal(NzType.byteArrToInt32(data));
			break;
		case NZ_BIGINT:
			value = new BigDecimal(NzType.byteArrToInt64(data));
			break;
		case NZ_FLOAT:
			value = new BigDecimal(Float.intBitsToFloat(NzType.byteArrToInt32(data)));
			break;
		case NZ_DOUBLE:
			value = new BigDecimal(Double.longBitsToDouble(NzType.byteArrToInt64(data)));
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			String val = NzNumeric.decodeNumeric(data, prec, scale, count);
			value = new BigDecimal(val);
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			value = new BigDecimal((new String(data)).trim());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosBigDecimal", etothrow);
			throw etothrow;
		}

		return value;
	}

	/** 
	 * Returns the column value as a Date; binary dates are day offsets
	 * from 2000-01-01
	 */ 
	private Date getDbosDate(int columnIndex, Calendar cal) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		Date value = null;

		switch (nzType) {
		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			// Text is tried as a date first, then as a timestamp that keeps its time of day. If
			// both fail, the result is cytevio.bad.value. The bytes are decoded with the platform
			// default charset.
			String str = new String(data);

			try {
				value = Date.valueOf(str.trim());
				cal.setTime(value);
				value = new Date(cal.getTimeInMillis());
			} catch (Exception e) {
				try {
					Timestamp timestamp = Timestamp.valueOf(str.trim());
					cal.setTimeInMillis(timestamp.getTime());
					value = new Date(cal.getTimeInMillis());
				} catch (Exception ex) {
					SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
							11429, new Object[] {nzType});
					connection.LOGGER.fatal(getClass(), "getDbosDate", etothrow);
					throw etothrow;
				}
			}
			break;

		case NZ_DATE:
			/* day = int32 */
			int val = NzType.byteArrToInt32(data);
			value = getJulianDate(2000, 1, 1, val, cal);
			break;

		case NZ_TIMESTAMP:
			// Goes back through the public getTimestamp, which reaches getDbosTimestamp while the
			// type is DBOS. The returned Date keeps the time of day.
			value = new Date(this.getTimestamp(columnIndex, cal).getTime());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosDate", etothrow);
			throw etothrow;
		}

		return value;
	}

	private Time getDbosTime(int columnIndex, Calendar cal) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		Time value = null;

		switch (nzType) {
		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			String str = new String(data);

			// Time.valueOf() expects a value in hh:mm:ss format, so a fractional
			// seconds part is stripped first; otherwise the value is tried as a timestamp
			try {
				String trimmed = str.trim();
				// Only a '.' right after hh:mm:ss, at index 8, is cut: "12:34:56.789" becomes
				// "12:34:56". "1:02:03.4" is not cut, fails both parses and ends in
				// cytevio.bad.value.
				if (trimmed.indexOf('.') == 8)
					trimmed = trimmed.substring(0, 8);
				cal.setTimeInMillis(Time.valueOf(trimmed).getTime());
				value = new Time(cal.getTimeInMillis());
				// Each text attempt returns or throws directly, so no break is needed before the
				// next case label.
				return value;
			} catch (Exception e) {
				try {
					cal.setTimeInMillis(Timestamp.valueOf(str.trim()).getTime());
					value = new Time(cal.getTimeInMillis());
					return value;
				} catch (Exception ex) {
					SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
							11429, new Object[] {nzType});
					connection.LOGGER.fatal(getClass(), "getDbosTime", etothrow);
					throw etothrow;
				}
			}

		case NZ_TIME:
			/* time = int64 microseconds */
			int time = (int) (NzType.byteArrToInt64(data) / 1000000);

			// Resetting to epoch zero keeps the millisecond field at 0. The time is set on
			// 1970-01-01, and microseconds below a whole second are dropped. For example,
			// 45296000000 µs is 45296 s, which gives 12:34:56.
			cal.setTimeInMillis(0);
			/* convert to hour */
			int hours = time / 3600;
			time -= (hours * 3600);
			int min = time / 60;
			int sec = time - (min * 60);

			cal.set(1970, 0, 1, hours, min, sec);
			value = new Time(cal.getTimeInMillis());
			break;

		case NZ_TIMESTAMP:
			value = new Time(this.getTimestamp(columnIndex, cal).getTime());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosTime", etothrow);
			throw etothrow;
		}

		return value;
	}

	private Timestamp getDbosTimestamp(int columnIndex, Calendar calendar) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		Timestamp value = null;

		switch (nzType) {
		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			String str = new String(data);

			try {
				// The first attempt parses the text as it stands, and the Date fallback trims it
				// first. Both return directly, so only a double failure reaches the next case.
				value = Timestamp.valueOf(str);

				calendar.setTimeInMillis(value.getTime());
				value = new Timestamp(calendar.getTimeInMillis());
				return value;
			} catch (Exception ex) {
				try {
					Date date = Date.valueOf(str.trim());
					calendar.setTime(date);
					value = new Timestamp(calendar.getTimeInMillis());
					return value;
				} catch (Exception e) {
					// fall back to the date conversion below
				}
			}
			// falls through

		case NZ_DATE:
			// This is also reached when both text parses fail. getDate parses the text again and
			// raises cytevio.bad.value if that also fails.
			value = new Timestamp(this.getDate(columnIndex, calendar).getTime());
			break;

		case NZ_TIMESTAMP:
			/* timestamp = int64 microseconds */
			long val = NzType.byteArrToInt64(data);
			// The 64-bit value is microseconds since 2000-01-01 00:00:00, which getJulianTimestamp
			// splits into days and time of day. 86400000000 gives 2000-01-02 00:00:00.
			value = getJulianTimestamp(2000, 1, 1, val, calendar);
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosTimestamp", etothrow);
			throw etothrow;
		}

		return value;
	}

	/**
	 * Attempts to return the object based on the datatype of the field
	 * */
	@SuppressWarnings("unused")
	private Object getDbosObject(int columnIndex) throws SQLException {
		checkResultSet();

		Calendar cal = Calendar.getInstance();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		Object value = null;

		// Returns boxed values for the binary types: Boolean (true only for byte 1), Byte, Short,
		// Integer, Long, Float, Double and BigDecimal. Text types go through getDbosString and
		// temporal types through their Dbos decoders, while INTERVAL and TIMEZONE come back as
		// formatted strings. NZ_BINARY is not listed and throws cytevio.data.type.not.supported.
		switch (nzType) {
		case NZ_BOOL:
			value = (data[0] == 1);
			break;
		case NZ_BYTEINT:
			value = data[0];
			break;
		case NZ_SMALLINT:
			value = NzType.byteArrToInt16(data);
			break;
		case NZ_INTEGER:
			value = NzType.byteArrToInt32(data);
			break;
		case NZ_BIGINT:
			value = NzType.byteArrToInt64(data);
			break;
		case NZ_FLOAT:
			value = Float.intBitsToFloat(NzType.byteArrToInt32(data));
			break;
		case NZ_DOUBLE:
			value = Double.longBitsToDouble(NzType.byteArrToInt64(data));
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			value = new BigDecimal(NzNumeric.decodeNumeric(data, prec, scale, count));
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
		case NZ_NVARCHAR:
		case NZ_NCHAR:
			value = this.getDbosString(columnIndex);
			break;

		case NZ_DATE:
			value = this.getDbosDate(columnIndex, cal);
			break;
		case NZ_TIME:
			value = this.getDbosTime(columnIndex, cal);
			break;
		case NZ_TIMESTAMP:
			value = this.getDbosTimestamp(columnIndex, cal);
			break;
		case NZ_INTERVAL:
			value = this.getDbosInterval(columnIndex);
			break;
		case NZ_TIMEZONE:
			value = this.getDbosTimezone(columnIndex);
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.data.type.not.supported",
					"HY000", 11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosObject", etothrow);
			throw etothrow;
		}

		return value;
	}

	private String getDbosInterval(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		String value = null;

		switch (nzType) {
		case NZ_INTERVAL:
			// The value is a signed 64-bit microsecond count followed by a 32-bit month count.
			// interval2tm splits both and encodeTimeSpan formats them, so 14 months with
			// 3661000000 µs gives "1 year 2 mons 01:01:01".
			long time = NzType.byteArrToInt64(data);
			byte[] arrMonth = new byte[4];
			System.arraycopy(data, 8, arrMonth , 0, 4); // 8 bytes for time ( integer 8 bytes), and 4 bytes for month (integer 4 bytes)
			int month = NzType.byteArrToInt32(arrMonth);

			//To format the time to text '00:00:01.902978' style
			int[] ymdhms = new int[6];
			StringBuffer sb = new StringBuffer(50);
			double[] fs = new double[1];

			if (interval2tm(time, month, ymdhms, fs) != 0)
				return null;

			if (encodeTimeSpan(ymdhms, fs[0], USE_ISO_DATES, sb) != 0)
				return null;

			value = sb.toString();
			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value",
					"HY000", 11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosInterval", etothrow);
			throw etothrow;
		}

		return value;
	}

	private String getDbosTimezone(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		String value = null;

		switch (nzType) {
		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			// Text columns are returned as their raw bytes decoded with the platform default
			// charset, without trimming.
			return new String(data);
		case NZ_TIMEZONE:
			/* time = int64 microseconds */
			int time = (int) (NzType.byteArrToInt64(data) / 1000000);

			Calendar calendar = Calendar.getInstance();

			/* convert to hour */
			int hours = time / 3600;
			time -= (hours * 3600);
			int min = time / 60;
			int sec = time - (min * 60);

			calendar.set(1970, 0, 1, hours, min, sec);
			// Time.toString prints only hh:mm:ss, so the Calendar's date and milliseconds do not
			// reach the string.
			String tmValue = (new Time(calendar.getTimeInMillis())).toString();
			byte[] arrTz = new byte[4];
			// 8 bytes for time ( integer 8 bytes), and 
			// 4 bytes for the zone offset in seconds (integer 4 bytes)
			System.arraycopy(data, 8, arrTz , 0, 4); 
			int  tz = NzType.byteArrToInt32(arrTz);
			value = tmValue + tzValue(tz);

			break;
		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", 
					"HY000", 11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosTimezone", etothrow);
			throw etothrow;
		}

		return value;
	}

	private boolean getDbosBoolean(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return false;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		boolean value = false;

		// For numeric types any non-zero value is true, including a NaN float. NUMERIC keeps only
		// the integer part, so "0.5" is false. Character text must be an integer: "1" is true and
		// "true" throws NumberFormatException.
		switch (nzType) {
		case NZ_BOOL:
		case NZ_BYTEINT:
			value = data[0] != 0;
			break;
		case NZ_SMALLINT:
			value = NzType.byteArrToInt16(data) != 0;
			break;
		case NZ_INTEGER:
			value = NzType.byteArrToInt32(data) != 0;
			break;
		case NZ_BIGINT:
			value = NzType.byteArrToInt64(data) != 0;
			break;
		case NZ_FLOAT:
			value = Float.intBitsToFloat(NzType.byteArrToInt32(data)) != 0;
			break;
		case NZ_DOUBLE:
			value = Double.longBitsToDouble(NzType.byteArrToInt64(data)) != 0;
			break;
		case NZ_NUMERIC:
			int prec = (columnMetadata.getSize() >> 8) & 0x7f;
			int scale = (columnMetadata.getSize()) & 0xff;
			int count = columnMetadata.getTrueSize() / 4;

			String val = NzNumeric.decodeNumeric(data, prec, scale, count);
			value = Long.parseLong(val.indexOf('.') == -1 ? val : val.substring(0, val.indexOf('.'))) != 0;
			break;

		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
			value = Long.parseLong((new String(data)).trim()) != 0;
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosBoolean", etothrow);
			throw etothrow;
		}

		return value;
	}

	private InputStream getDbosAsciiStream(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		InputStream value = null;

		// Only character and binary types can be streamed. The text from getString, LATIN9-decoded
		// on this path, is re-encoded as ASCII, so characters outside ASCII become '?'.
		switch (nzType) {
		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
		case NZ_BINARY:
			try {
				String str = this.getString(columnIndex);
				value = new ByteArrayInputStream(str.getBytes("ASCII"));
			} catch (UnsupportedEncodingException e) {
				SQLException etothrow = new NzSQLException(e.getMessage(), "HY000", 
						1100, new Object[] {} );
				connection.LOGGER.fatal(getClass(), "getDbosAsciiStream", etothrow);
				throw etothrow;
			}
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosAsciiStream", etothrow);
			throw etothrow;
		}

		return value;
	}

	private InputStream getDbosBinaryStream(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		InputStream value = null;

		// Only NZ_BINARY columns are streamed, as raw bytes. Character columns are rejected with
		// cytevio.bad.value.
		switch (nzType) {
		case NZ_BINARY:
			value = new ByteArrayInputStream(data);
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosAsciiStream", etothrow);
			throw etothrow;
		}

		return value;
	}

	private byte[] getDbosBytes(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];

		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		// Unlike the Pg path, this returns a copy, so callers may modify it without affecting the
		// cached row. No type check is made, so any column's raw bytes are returned.
		byte[] newData = new byte[data.length];
		System.arraycopy(data, 0, newData, 0, newData.length);

		return newData;
	}

	private Reader getDbosCharacterStream(int columnIndex) throws SQLException {
		checkResultSet();

		byte[] data = this.currentRow.data[columnIndex - 1];
		this.wasNull = (data == null);

		if (this.wasNull)
			return null;

		ColumnMetadata columnMetadata = metadata.getColumnMetadata(columnIndex);
		NzType nzType = columnMetadata.getType();

		Reader value = null;

		switch (nzType) {
		case NZ_CHAR:
		case NZ_VARFIXEDCHAR:
		case NZ_VARCHAR:
		case NZ_NVARCHAR:
		case NZ_NCHAR:
		case NZ_BINARY:
			// Reads through the public getString, so the N types use UNICODE decoding and the
			// others LATIN9.
			value = new CharArrayReader(this.getString(columnIndex).toCharArray());
			break;

		default:
			SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000",
					11429, new Object[] {nzType});
			connection.LOGGER.fatal(getClass(), "getDbosAsciiStream", etothrow);
			throw etothrow;
		}

		return value;
	}
	
	/**
	 * Nothing in this class sets the type back to PG_RESULTSET, so this must be called before the
	 * first getter that should use binary decoding.
	 */
	public void makeItDbos() {
		// Routes all typed getters to the binary decoders, getUnicodeStream through getString.
		this.type = DBOS_RESULTSET;
	}
}
