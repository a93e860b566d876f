/*
 * Binds values to the '?' markers of one statement text and runs it alone, as a batch of rows, or
 * as a remote bulk load. Each setter turns its value into a SQL literal string and stores it in
 * preparedQuery through setParameter. execute, executeQuery and executeUpdate point the inherited
 * query field at preparedQuery and run it through the inherited _execute or _executeUpdate.
 * addBatch copies the current literals as a row. executeBatch either replays each row through the
 * markers or, in bulk load mode, rewrites the INSERT into an external-table load whose rows are
 * streamed when QueryExecutor calls back nzBulkLoad. The extTblLoadErrorOccurred flag carries a
 * server abort from that exchange back to executeBulkLoad.
 */
package org.cytevio.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cytevio.core.Encoding;
import org.cytevio.error.NzMethodNotImplementedException;
import org.cytevio.error.NzSQLException;
import org.cytevio.internal.NzPreparedQuery;
import org.cytevio.internal.NzQuery;
import org.cytevio.internal.NzSimpleQuery;

/**
 * A statement whose '?' markers take values. Each value is put into the statement text as a SQL
 * literal through {@link NzPreparedQuery#setParameter(int, String)}: numbers as Java writes them,
 * strings, dates, times and timestamps single-quoted with inner quotes doubled, booleans as
 * true/false and NULL for a null value.
 */
public class NzPreparedStatament extends NzStatement implements PreparedStatement {

	/** The SQL literal of a null value. */
	private static final String NULL = "NULL";
	/** Field delimiter of the rows a bulk load sends. */
	private static final char BULK_DELIMITER = '|';
	/** How many characters of rows a bulk load collects before it sends a data block. */
	private static final int BULK_BLOCK_SIZE = 65536;
	/** Reads the table, and the column list if there is one, out of "INSERT INTO t [(...)] VALUES". */
	private static final Pattern INSERT_PATTERN = Pattern.compile(
		"^\\s*INSERT\\s+INTO\\s+(.+?)\\s*(\\([^)]*\\))?\\s*VALUES\\s*\\(", 
		Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The parsed statement; its markers hold the values set so far and its batch the added rows. */
	protected NzPreparedQuery preparedQuery;
	/** Set when the server aborts a bulk load ('x'), so that executeBatch fails. */
	private boolean extTblLoadErrorOccurred;

	/**
	 * Parses the statement text at once, so that a syntax error shows here.
	 * 
	 * @param connection the current Connection object
	 * @param sql the statement text, with '?' markers
	 */
	public NzPreparedStatament(NzConnection connection, String sql) throws SQLException {
		super(connection);
		// query is set first because prepare parses whatever that inherited field holds.
		this.query = new NzPreparedQuery(sql);
		prepare();
	}

	/**
	 * For subclasses that set {@link #query} themselves and then call {@link #prepare()}.
	 * 
	 * @param connection the current Connection object
	 */
	public NzPreparedStatament(NzConnection connection) {
		// Leaves preparedQuery unset: the subclass must set query and call prepare before any
		// setter or execute, since they all use preparedQuery.
		super(connection);
	}

	/**
	 * Parses the query held in {@link #query} and keeps it as the statement that takes the values.
	 */
	protected void prepare() throws SQLException {
		final String method = "prepare";
		connection.LOGGER.entry(getClass(), method, query);
		// The cast throws ClassCastException if parse returns some other kind of query.
		preparedQuery = (NzPreparedQuery) query.parse();
		connection.LOGGER.exit(getClass(), method);
	}

	/**
	 * Puts a literal in the place of a marker.
	 */
	private void setParameter(final int parameterIndex, final String literal) throws SQLException {
		// Runs first, so a closed statement rejects a value before it is logged or stored.
		checkClosed();
		connection.LOGGER.debug(getClass(), "setParameter", parameterIndex + " = " + literal);
		// parameterIndex is 1-based, as the JDBC setters pass it; executeBatch also calls this
		// with i + 1.
		preparedQuery.setParameter(parameterIndex, literal);
	}

	/**
	 * A string literal: the text in single quotes, with inner quotes doubled.
	 */
	private static String quote(final String x) {
		// For example, O'Brien becomes 'O''Brien'. Callers deal with null before calling, since
		// null.replace would throw NullPointerException.
		return "'" + x.replace("'", "''") + "'";
	}

	/**
	 * Reads in chunks of 8192 chars until the stream ends or length chars are in. Each read asks
	 * only for what is still missing, so no more than length chars are taken. For example, a
	 * length of 10000 reads 8192 chars and then 1808. A length of 0 returns without reading, and a
	 * stream shorter than length yields what it had.
	 */
	private static String readFully(final Reader reader, final long length) throws SQLException {
		try {
			final StringBuilder buffer = new StringBuilder();
			final char[] chars = new char[8192];
			int n;
			// A negative length reads to the end of the stream.
			while ((length < 0 || buffer.length() < length)
				&& (n = reader.read(chars, 0, length < 0 ? chars.length 
					: (int) Math.min(chars.length, length - buffer.length()))) > 0) {
				// n is positive here; a read returning 0 or -1 ends the loop.
				buffer.append(chars, 0, n);
			}
			return buffer.toString();
		} catch (IOException e) {
			// The IOException becomes an NzSQLException with SQLSTATE HY000 and code 1100; only
			// its message is kept.
			throw new NzSQLException(e.getMessage(), "HY000", 1100);
		}
	}

	/**
	 * The same chunked loop as the Reader version, counting the bytes already in the output buffer
	 * instead of chars.
	 */
	private static byte[] readFully(final InputStream in, final long length) throws SQLException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] bytes = new byte[8192];
			int n;
			while ((length < 0 || out.size() < length)
				&& (n = in.read(bytes, 0, length < 0 ? bytes.length 
					: (int) Math.min(bytes.length, length - out.size()))) > 0) {
				out.write(bytes, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new NzSQLException(e.getMessage(), "HY000", 1100);
		}
	}

	/**
	 * A null stream becomes NULL. Otherwise the bytes are decoded with the given charset and
	 * passed through setString, and length counts decoded chars, not bytes.
	 */
	private void setStream(final int parameterIndex, final InputStream x, final long length, 
		final Charset charset) throws SQLException {
		if (x == null)
			setNull(parameterIndex, Types.VARCHAR);
		else
			setString(parameterIndex, readFully(new InputStreamReader(x, charset), length));
	}

	// execution
	/**
	 * Runs the statement with the values set.
	 * 
	 * @return true if the statement returned a result set
	 * @exception SQLException if a marker has no value (HY010)
	 */
	@Override
	public boolean execute() throws SQLException {
		checkClosed();
		final String method = "execute";
		connection.LOGGER.entry(getClass(), method);
		// The inherited _execute takes its statement from query, as the swap in executeBulkLoad
		// shows, so query is pointed back at preparedQuery before each run.
		query = preparedQuery;
		final boolean value = _execute();
		connection.LOGGER.exit(getClass(), method, Boolean.valueOf(value));
		return value;
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		checkClosed();
		final String method = "executeQuery";
		connection.LOGGER.entry(getClass(), method);
		query = preparedQuery;
		// set is the inherited result set that the run left behind; it is returned only when the
		// statement produced one.
		if (_execute()) {
			connection.LOGGER.exit(getClass(), method, set);
			return set;
		}
		// A statement without a result set, such as an UPDATE, fails here with 11401, but it has
		// already run and may have changed data.
		final SQLException etothrow = new NzSQLException("cytevio.bad.query.result", "HY000", 11401);
		connection.LOGGER.fatal(getClass(), method, etothrow);
		throw etothrow;
	}

	@Override
	public int executeUpdate() throws SQLException {
		checkClosed();
		final String method = "executeUpdate";
		connection.LOGGER.entry(getClass(), method);
		query = preparedQuery;
		final int number = _executeUpdate();
		connection.LOGGER.exit(getClass(), method, Integer.valueOf(number));
		return number;
	}

	/**
	 * Adds a copy of the values set to the batch. Every marker needs a value.
	 */
	@Override
	public void addBatch() throws SQLException {
		checkClosed();
		final String method = "addBatch";
		connection.LOGGER.entry(getClass(), method);
		// Fails with HY010 when a marker has no value, before the row is copied.
		preparedQuery.toNativeString();
		// The stored row of literals is read back later by executeBatch through get(index).
		preparedQuery.addBatch();
		connection.LOGGER.exit(getClass(), method);
	}

	@Override
	public void clearBatch() throws SQLException {
		checkClosed();
		connection.LOGGER.entry(getClass(), "clearBatch");
		preparedQuery.clearBatch();
		connection.LOGGER.exit(getClass(), "clearBatch");
	}

	/**
	 * Runs the statement once for each batch row, or, when the connection is in bulk load mode,
	 * sends all rows in one remote load. The batch is empty afterwards.
	 * 
	 * @return one update count per batch row
	 * @exception BatchUpdateException if a row fails or the server aborts the load; its update
	 * counts are those of the rows run before
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		checkClosed();
		final String method = "executeBatch";
		connection.LOGGER.entry(getClass(), method);
		final int size = preparedQuery.batchSize();
		connection.LOGGER.debug(getClass(), method, "BATCH SIZE: " + size);
		final int[] counts = new int[size];
		int index = 0;
		try {
			// Bulk mode is read from the connection on every call, so the same statement may be
			// batched either way.
			if (connection.isBulkLoad()) {
				// An empty batch sends nothing and returns an empty array.
				if (size > 0) {
					// For example, with 3 rows a total of 3 gives {1, 1, 1}, while a total of 2
					// gives three SUCCESS_NO_INFO entries, since there is no telling which row was
					// left out.
					final int total = executeBulkLoad();
					// The load reports only the total, so a row's own count is known only when all
					// rows went in.
					Arrays.fill(counts, total == size ? 1 : SUCCESS_NO_INFO);
				}
			} else {
				// Each row's literals are put back into the markers in order, and the statement
				// runs once per row.
				for (; index < size; index++) {
					final String[] row = preparedQuery.get(index);
					for (int i = 0; i < row.length; i++)
						preparedQuery.setParameter(i + 1, row[i]);
					query = preparedQuery;
					counts[index] = _executeUpdate();
				}
			}
		} catch (SQLException e) {
			// On failure, index points at the failing row, so copyOf keeps exactly the counts of
			// the rows before it. In bulk mode index is still 0, so the counts are empty.
			final BatchUpdateException etothrow = new BatchUpdateException(e.getMessage(),
				e.getSQLState(), e.getErrorCode(), Arrays.copyOf(counts, index), e);
			connection.LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		} finally {
			// Runs on success and on failure alike, so after a failed batch the rows are gone and
			// have to be added again.
			preparedQuery.clearBatch();
		}
		connection.LOGGER.exit(getClass(), method, counts);
		return counts;
	}

	/**
	 * Sends the batch as one remote load into the table of the INSERT statement. The server
	 * answers 'l', and QueryExecutor then calls {@link #nzBulkLoad()}.
	 * 
	 * @return the number of rows the server inserted
	 */
	private int executeBulkLoad() throws SQLException {
		final String method = "executeBulkLoad";
		connection.LOGGER.entry(getClass(), method);
		// For example, INSERT INTO sales (id, amt) VALUES (?, ?) gives group 1 sales and group 2
		// (id, amt). Without a column list, group 2 is null and nothing is appended for it.
		final Matcher matcher = INSERT_PATTERN.matcher(preparedQuery.toString());
		if (!matcher.find()) {
			final SQLException etothrow = new NzSQLException(
				"Bulk load needs an INSERT INTO ... VALUES statement", "HY000", 1100);
			connection.LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}
		// INSERT INTO t [(a, b)] SELECT * FROM EXTERNAL 'name' (c1 VARCHAR(n1), c2 VARCHAR(n2))
		// USING (REMOTESOURCE 'JDBC' DELIMITER '|' NULLVALUE 'NULL' [LOGDIR 'dir'])
		final StringBuilder sql = new StringBuilder("INSERT INTO ").append(matcher.group(1));
		if (matcher.group(2) != null)
			sql.append(' ').append(matcher.group(2));
		sql.append(" SELECT * FROM EXTERNAL 'JDBC_BULK_LOAD' (");
		// One VARCHAR column per marker, named C1 upward in marker order, so the external columns
		// line up with the columns the INSERT fills. Math.max keeps each width at least 1; a
		// reported 0 becomes VARCHAR(1).
		for (int i = 0; i < preparedQuery.getNumberOfParameters(); i++) {
			sql.append(i == 0 ? "" : ", ").append("C").append(i + 1).append(" VARCHAR(")
				.append(Math.max(1, preparedQuery.getMaxParamLength(i))).append(')');
		}
		sql.append(") USING (REMOTESOURCE 'JDBC' DELIMITER '").append(BULK_DELIMITER)
			.append("' NULLVALUE '").append(NULL).append('\'');
		// LOGDIR is added only for a non-empty log directory path, which is quoted like any string
		// literal.
		final String logDir = connection.getDatasource().getLogDirPath();
		if (logDir != null && logDir.length() > 0)
			sql.append(" LOGDIR ").append(quote(logDir));
		sql.append(')');

		// Cleared before the run because the server exchange during _executeUpdate may set it
		// through isExtTblLoadErrorOccurred; a true left over from an earlier load would otherwise
		// fail this one.
		extTblLoadErrorOccurred = false;
		// The load statement runs as a plain query in place of preparedQuery. The finally block
		// puts preparedQuery back even when the run throws, so later executes use the prepared
		// text.
		query = new NzSimpleQuery(sql.toString());
		final int total;
		try {
			total = _executeUpdate();
		} finally {
			query = preparedQuery;
		}
		// A normal return is not enough: a flag set during the run turns it into an error, which
		// executeBatch wraps in a BatchUpdateException.
		if (extTblLoadErrorOccurred) {
			final SQLException etothrow = new NzSQLException("The server aborted the bulk load", "HY000", 1100);
			connection.LOGGER.fatal(getClass(), method, etothrow);
			throw etothrow;
		}
		connection.LOGGER.exit(getClass(), method, Integer.valueOf(total));
		return total;
	}

	/**
	 * Writes the batch rows for a bulk load, as text lines of delimited values in EXTAB_SOCK_DATA
	 * blocks followed by EXTAB_SOCK_DONE. Called by QueryExecutor on the server's 'l'.
	 */
	public void nzBulkLoad() throws SQLException {
		final String method = "nzBulkLoad";
		connection.LOGGER.entry(getClass(), method);
		final StringBuilder block = new StringBuilder();
		// Rows go out in batch order, one line each, with fields split by '|'. For example, the
		// row {42, 'O''Brien', NULL} becomes 42|O'Brien|NULL followed by a newline.
		for (int index = 0; index < preparedQuery.batchSize(); index++) {
			final String[] row = preparedQuery.get(index);
			for (int i = 0; i < row.length; i++) {
				if (i > 0)
					block.append(BULK_DELIMITER);
				// Back from the SQL literal to the value's text: a quoted literal loses its quotes
				// and the doubling of inner quotes; NULL stays, as the NULLVALUE text.
				final String literal = row[i];
				if (literal.length() >= 2 && literal.charAt(0) == '\'')
					block.append(literal.substring(1, literal.length() - 1).replace("''", "'"));
				else
					block.append(literal);
			}
			block.append('\n');
			// A block is sent once it reaches 65536 chars. The check comes after each whole row,
			// so a row is never split across blocks, and a block can exceed the size by up to one
			// row.
			if (block.length() >= BULK_BLOCK_SIZE) {
				sendBulkBlock(block.toString());
				block.setLength(0);
			}
		}
		// The last partial block is sent before DONE; with an empty batch, only DONE goes out.
		if (block.length() > 0)
			sendBulkBlock(block.toString());
		// EXTAB_SOCK_DONE, written as a 4-byte int, ends the data, and flush then pushes
		// everything written so far to the server.
		connection.sendInt(EXTAB_SOCK_DONE, 4);
		connection.flush();
		connection.LOGGER.exit(getClass(), method);
	}

	private void sendBulkBlock(final String rows) throws SQLException {
		// Each block is framed as EXTAB_SOCK_DATA, then the byte count, then the bytes, with both
		// ints 4 bytes wide. The count is taken from the encoded bytes, not from the chars of
		// rows.
		final byte[] bytes = Encoding.UNICODE.encode(rows);
		connection.sendInt(EXTAB_SOCK_DATA, 4);
		connection.sendInt(bytes.length, 4);
		connection.sendBytes(bytes);
	}

	/**
	 * Records whether the server aborted the bulk load ('x'); executeBatch then fails.
	 */
	public void isExtTblLoadErrorOccurred(final boolean occurred) {
		this.extTblLoadErrorOccurred = occurred;
	}

	/**
	 * Describes the result columns without running the statement with values: the prepared text
	 * of a SELECT (LIMIT 0) runs and its metadata is returned.
	 * 
	 * @return the metadata, or null when the statement is not a SELECT
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		final String method = "getMetaData";
		connection.LOGGER.entry(getClass(), method);
		ResultSetMetaData value = null;
		// Only a SELECT is run; the prepared text of any other statement would change data.
		final NzQuery.QueryType type = preparedQuery.getQueryType();
		// A non-SELECT, such as an INSERT with markers, returns null without any server call.
		if (type == NzQuery.QueryType.SELECT || type == NzQuery.QueryType.SELECT_LIMIT) {
			// Runs through connection.execute directly, leaving the inherited query and set fields
			// as they were.
			final NzResultSet rs = connection.execute(preparedQuery.toPreparedQuery());
			if (rs != null) {
				// The metadata is taken before the close. A null rs leaves value null.
				value = rs.getMetaData();
				rs.close();
			}
		}
		connection.LOGGER.exit(getClass(), method, value);
		return value;
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "getParameterMetaData()");
	}

	@Override
	public void clearParameters() throws SQLException {
		checkClosed();
		connection.LOGGER.entry(getClass(), "clearParameters");
		preparedQuery.clearParameters();
		connection.LOGGER.exit(getClass(), "clearParameters");
	}

	// setters
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// sqlType is ignored here and in the three-argument overload; every null becomes the bare
		// NULL literal.
		setParameter(parameterIndex, NULL);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		setParameter(parameterIndex, NULL);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		// Booleans go in unquoted, as true or false.
		setParameter(parameterIndex, String.valueOf(x));
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		setParameter(parameterIndex, String.valueOf(x));
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		setParameter(parameterIndex, String.valueOf(x));
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		setParameter(parameterIndex, String.valueOf(x));
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		setParameter(parameterIndex, String.valueOf(x));
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		// String.valueOf may use exponent form, e.g. 1.0E-5 for 0.00001f; NaN and Infinity come
		// out as those words.
		setParameter(parameterIndex, String.valueOf(x));
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		// The same rule as for float applies: 1e10 is written as 1.0E10, and 1 as 1.0.
		setParameter(parameterIndex, String.valueOf(x));
	}

	/**
	 * Written without an exponent, so every digit of the scale is kept.
	 */
	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		// For example, new BigDecimal("1E+3") is written as 1000, not as 1E+3.
		setParameter(parameterIndex, x == null ? NULL : x.toPlainString());
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		// A null string becomes NULL, never the quoted word 'NULL'.
		setParameter(parameterIndex, x == null ? NULL : quote(x));
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		setString(parameterIndex, value);
	}

	/**
	 * The bytes go in as a string literal of their UTF-8 text, as getBytes reads a value's text.
	 */
	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		// Bytes that are not valid UTF-8 are replaced by U+FFFD when the String constructor
		// decodes them, so those bytes are not kept as given.
		setParameter(parameterIndex, x == null ? NULL : quote(new String(x, StandardCharsets.UTF_8)));
	}

	/**
	 * yyyy-mm-dd in single quotes.
	 */
	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		setParameter(parameterIndex, x == null ? NULL : quote(x.toString()));
	}

	/**
	 * The day the date falls on in the calendar's time zone.
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		// For example, an instant at 23:30 UTC with a calendar two hours ahead writes the next
		// day. A null calendar falls back to the plain conversion.
		if (x == null || cal == null)
			setDate(parameterIndex, x);
		else
			setParameter(parameterIndex, quote(Instant.ofEpochMilli(x.getTime())
				.atZone(cal.getTimeZone().toZoneId()).toLocalDate().toString()));
	}

	/**
	 * hh:mm:ss in single quotes.
	 */
	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		setParameter(parameterIndex, x == null ? NULL : quote(x.toString()));
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		// The instant's wall-clock time in the calendar's zone. Time.valueOf(LocalTime) keeps
		// whole seconds only.
		if (x == null || cal == null)
			setTime(parameterIndex, x);
		else
			setTime(parameterIndex, Time.valueOf(Instant.ofEpochMilli(x.getTime())
				.atZone(cal.getTimeZone().toZoneId()).toLocalTime()));
	}

	/**
	 * Timestamp.toString (yyyy-mm-dd hh:mm:ss.fffffffff) in single quotes.
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		setParameter(parameterIndex, x == null ? NULL : quote(x.toString()));
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		// Shifts the instant to the wall-clock time in the calendar's zone, keeping the
		// nanoseconds. For example, 10:00 UTC with a zone one hour ahead writes 11:00.
		if (x == null || cal == null)
			setTimestamp(parameterIndex, x);
		else
			setTimestamp(parameterIndex, Timestamp.valueOf(LocalDateTime.ofInstant(x.toInstant(), 
				cal.getTimeZone().toZoneId())));
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// length counts decoded chars; here and in the overloads, a negative length reads to the
		// end.
		setStream(parameterIndex, x, length, StandardCharsets.US_ASCII);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setStream(parameterIndex, x, length, StandardCharsets.US_ASCII);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		setStream(parameterIndex, x, -1, StandardCharsets.US_ASCII);
	}

	/**
	 * The stream holds UTF-8, as the JDBC specification says.
	 */
	@Override
	@Deprecated
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setStream(parameterIndex, x, length, StandardCharsets.UTF_8);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		// The int length is widened, so a negative value still means read to the end.
		setCharacterStream(parameterIndex, reader, (long) length);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		// A null reader passes null to setString and so becomes NULL.
		setString(parameterIndex, reader == null ? null : readFully(reader, length));
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1L);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		setCharacterStream(parameterIndex, value, length);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		setCharacterStream(parameterIndex, value, -1L);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// The bytes go through setBytes, so they are decoded as UTF-8 text.
		setBytes(parameterIndex, x == null ? null : readFully(x, length));
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setBytes(parameterIndex, x == null ? null : readFully(x, length));
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		setBytes(parameterIndex, x == null ? null : readFully(x, -1));
	}

	/**
	 * Goes by the value's class; a class without its own literal goes in as the string of
	 * toString().
	 */
	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		// Order matters: BigDecimal is tested before Number so it keeps plain notation, and
		// java.sql Date, Time and Timestamp come before java.util.Date because they extend it.
		// Array, Blob, Clob, Ref and URL go to setters that throw NzMethodNotImplementedException.
		// Any other class, such as a Character, becomes its toString() as a quoted string.
		if (x == null)
			setNull(parameterIndex, Types.NULL);
		else if (x instanceof String)
			setString(parameterIndex, (String) x);
		else if (x instanceof BigDecimal)
			setBigDecimal(parameterIndex, (BigDecimal) x);
		else if (x instanceof Number)
			// Byte, Short, Integer, Long, Float, Double and BigInteger are written as Java writes them.
			setParameter(parameterIndex, x.toString());
		else if (x instanceof Boolean)
			setBoolean(parameterIndex, ((Boolean) x).booleanValue());
		else if (x instanceof Date)
			setDate(parameterIndex, (Date) x);
		else if (x instanceof Time)
			setTime(parameterIndex, (Time) x);
		else if (x instanceof Timestamp)
			setTimestamp(parameterIndex, (Timestamp) x);
		else if (x instanceof java.util.Date)
			setTimestamp(parameterIndex, new Timestamp(((java.util.Date) x).getTime()));
		else if (x instanceof byte[])
			setBytes(parameterIndex, (byte[]) x);
		else if (x instanceof Array)
			setArray(parameterIndex, (Array) x);
		else if (x instanceof Blob)
			setBlob(parameterIndex, (Blob) x);
		else if (x instanceof Clob)
			setClob(parameterIndex, (Clob) x);
		else if (x instanceof Ref)
			setRef(parameterIndex, (Ref) x);
		else if (x instanceof URL)
			setURL(parameterIndex, (URL) x);
		else
			setString(parameterIndex, x.toString());
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		// -1 means no scale, so DECIMAL and NUMERIC values keep their own scale.
		setObject(parameterIndex, x, targetSqlType, -1);
	}

	/**
	 * Converts the value to the target type first. The scale, when not negative, rounds a DECIMAL
	 * or NUMERIC value (half up).
	 * 
	 * @exception SQLException if the value cannot be converted
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) 
		throws SQLException {
		// A null value ignores the target type and becomes NULL.
		if (x == null) {
			setNull(parameterIndex, targetSqlType);
			return;
		}
		try {
			switch (targetSqlType) {
			case Types.BIT:
			case Types.BOOLEAN:
				// For example, the numbers 2, -1 and 0.5 give true, while 0 gives false. The
				// trimmed strings true, FALSE, 1 and 0 are accepted; yes or 2 throw and end as the
				// 11429 error.
				if (x instanceof Boolean)
					setObject(parameterIndex, x);
				else if (x instanceof Number)
					setBoolean(parameterIndex, ((Number) x).doubleValue() != 0);
				else {
					final String s = x.toString().trim();
					if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false") 
						&& !s.equals("1") && !s.equals("0"))
						throw new IllegalArgumentException(s);
					setBoolean(parameterIndex, s.equalsIgnoreCase("true") || s.equals("1"));
				}
				break;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				// toBigInteger truncates toward zero: 12.9 gives 12 and -1.5 gives -1. The same
				// text is written whichever of the four integer types was asked for.
				setParameter(parameterIndex, toBigDecimal(x).toBigInteger().toString());
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				// For example, 2.345 with scale 2 gives 2.35, and 2.5 with scale 0 gives 3. A
				// value of another type is converted through its toString first.
				final BigDecimal decimal = toBigDecimal(x);
				setBigDecimal(parameterIndex, scaleOrLength < 0 ? decimal 
					: decimal.setScale(scaleOrLength, RoundingMode.HALF_UP));
				break;
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				// A Boolean gives 1 or 0, a Number its double value, and anything else is parsed
				// from its trimmed text. The result is written as setDouble writes it, e.g. 1.0
				// for 1.
				setDouble(parameterIndex, (x instanceof Boolean) ? (((Boolean) x) ? 1 : 0)
					: (x instanceof Number) ? ((Number) x).doubleValue() : Double.parseDouble(x.toString().trim()));
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				// A BigDecimal goes in plain notation and any other value as its toString, all
				// quoted as strings.
				setString(parameterIndex, (x instanceof BigDecimal) ? ((BigDecimal) x).toPlainString() : x.toString());
				break;
			case Types.DATE:
				// Any java.util.Date, Timestamp included, is cut to its date part when written. A
				// string must be in the form yyyy-[m]m-[d]d for Date.valueOf.
				if (x instanceof java.util.Date)
					setDate(parameterIndex, new Date(((java.util.Date) x).getTime()));
				else
					setDate(parameterIndex, Date.valueOf(x.toString().trim()));
				break;
			case Types.TIME:
				// A string must be in the form hh:mm:ss for Time.valueOf.
				if (x instanceof java.util.Date)
					setTime(parameterIndex, new Time(((java.util.Date) x).getTime()));
				else
					setTime(parameterIndex, Time.valueOf(x.toString().trim()));
				break;
			case Types.TIMESTAMP:
				// A string must be in Timestamp.valueOf's form, yyyy-mm-dd hh:mm:ss[.f...].
				if (x instanceof Timestamp)
					setTimestamp(parameterIndex, (Timestamp) x);
				else if (x instanceof java.util.Date)
					setTimestamp(parameterIndex, new Timestamp(((java.util.Date) x).getTime()));
				else
					setTimestamp(parameterIndex, Timestamp.valueOf(x.toString().trim()));
				break;
			default:
				// Other target types, such as Types.OTHER, ignore the type and go by the value's
				// class.
				setObject(parameterIndex, x);
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException too: the value has no form of the target type.
			final SQLException etothrow = new NzSQLException("cytevio.bad.value", "HY000", 11429, 
				new Object[] { Integer.valueOf(targetSqlType) });
			// Only the target type number goes into the message arguments; the
			// IllegalArgumentException is not attached as the cause.
			connection.LOGGER.fatal(getClass(), "setObject", etothrow);
			throw etothrow;
		}
	}

	/**
	 * Numbers are converted through their toString, so a Float 0.1f gives 0.1, not its binary
	 * expansion. A Double NaN or Infinity, or text that is not a number, throws
	 * NumberFormatException, which setObject turns into the 11429 error.
	 */
	private static BigDecimal toBigDecimal(final Object x) {
		if (x instanceof BigDecimal)
			return (BigDecimal) x;
		if (x instanceof Boolean)
			return ((Boolean) x) ? BigDecimal.ONE : BigDecimal.ZERO;
		return new BigDecimal(x.toString().trim());
	}

	// types the driver cannot carry
	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		// This setter and the ones below throw on every call, null values included; setObject also
		// routes Array, Blob, Clob, Ref and URL values here.
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setArray(int,Array)");
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setBlob(int,Blob)");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setBlob(int,InputStream,long)");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setBlob(int,InputStream)");
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setClob(int,Clob)");
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setClob(int,Reader,long)");
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setClob(int,Reader)");
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setNClob(int,NClob)");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setNClob(int,Reader,long)");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setNClob(int,Reader)");
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setRef(int,Ref)");
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setURL(int,URL)");
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setRowId(int,RowId)");
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw new NzMethodNotImplementedException("NzPreparedStatament", "setSQLXML(int,SQLXML)");
	}
}
