/*
 * Turns a prepared statement into a JDBC callable statement for stored-procedure calls, where the
 * procedure's result comes back as a result set rather than through true OUT parameters. The
 * constructor parses the SQL into an NzCallableQuery and prepares it. It then caches which
 * positions accept input values and how many parameters the call has, and positional setters check
 * against these before handing values to the parent class. A caller registers position 1 with a
 * SQL type before reading, and each typed getter checks that registration, reads the matching
 * column from the next row of the statement's result set, and records SQL NULL for wasNull. Every
 * name-based overload, and the getters for types not handled here, throw at once, and batching is
 * refused.
 */
package org.cytevio.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cytevio.error.NzMethodNotImplementedException;
import org.cytevio.error.NzSQLException;
import org.cytevio.internal.PgType;
import org.cytevio.sql.query.NzCallableQuery;

/**
 * State shared across calls lives in the two maps and the wasNull flag. Only registerOutParameter
 * writes the maps, and the typed getters read them through isOutParameterRegistered. The parameter
 * lists and count are fixed once the constructor has run.
 */
public class NzCallableStatement extends NzPreparedStatament implements
		CallableStatement {

	/**
	 * The only position registerOutParameter accepts. Because every getter uses the parameter
	 * index as the result set column index, a readable result always comes from column 1.
	 */
	private static final int RESULTINDEX = 1;
	/**
	 * Maps a registered position to its java.sql.Types code. A second registration of the same
	 * position replaces the first entry, and nothing in this class removes entries, so a
	 * registration lasts for the life of the statement.
	 */
	private final HashMap<Integer, Integer> outParamMap = new HashMap<Integer, Integer>();
	/**
	 * Holds the scale given to the three-argument int-scale registerOutParameter. Only
	 * getBigDecimal(int) reads it, and uses it as an upper bound on the column's own scale.
	 */
	private final HashMap<Integer, Integer> numericScaleMap = new HashMap<Integer, Integer>();
	/**
	 * Set by each typed getter straight after it reads a column. A getter that throws before
	 * reading leaves the value from the previous successful read in place. It starts false.
	 */
	private boolean wasNull;
	/**
	 * Positions the parsed query reports as taking input. Every positional setter accepts an index
	 * only when it appears here, so a position that is output-only cannot be given a value.
	 */
	private List<Integer> inParamIndexList;
	private List<Integer> resParamIndexList;
	/**
	 * Upper bound for every index range check in this class. For example, with 3 parameters,
	 * indices 1 to 3 pass and both 0 and 4 are rejected with SQLState 07009.
	 */
	private int totalParams;

	/**
	 * The parsed query replaces this.query before prepare() is called. The cached lists and count
	 * are then read from that same object, cast to NzCallableQuery, so every later cast of query
	 * in this class relies on this constructor having set it.
	 */
	public NzCallableStatement(NzConnection connection, String sql)
			throws SQLException {
		super(connection);
		this.query = new NzCallableQuery(connection, sql).parse();
		prepare();
		inParamIndexList = ((NzCallableQuery) this.query).getParam()
				.getInParam().getInParamIndex();
		resParamIndexList = ((NzCallableQuery) this.query).getParam()
				.getOutParam().getResParamIndex();
		totalParams = ((NzCallableQuery) this.query).getNumberOfParameters();
	}

	/**
	 * Array results have no reading path here, so this always throws the not-registered exception,
	 * even when position 1 was registered.
	 */
	public Array getArray(int parameterIndex) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	public Array getArray(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Validates the index, requires a NUMERIC registration and reads column parameterIndex of the
	 * next result row. It then narrows the scale when a smaller scale was registered. A row with
	 * SQL NULL returns null, and an empty result set throws.
	 */
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		final String method = "getBigDecimal";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		// Rejects indices below 1 or above totalParams before any registration or result set
		// lookup. SQLState 07009 is the standard code for an invalid descriptor index.
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		// Only an exact NUMERIC registration passes, so a parameter registered as DECIMAL is
		// reported as not registered here.
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.NUMERIC);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		// The result set's metadata is read before next() is called, so the column's declared
		// scale is known even if the row turns out to be NULL.
		ResultSet rs = getResultSet();
		int prevScaleOfColumn = rs.getMetaData().getScale(parameterIndex);
		// Takes the registered scale only when one exists and is smaller than the column's scale.
		// With a column scale of 4, a registered 2 gives 2, while a registered 6 or no
		// registration gives 4.
		int scale = numericScaleMap.containsKey(parameterIndex)
				&& numericScaleMap.get(parameterIndex) < prevScaleOfColumn ? numericScaleMap
				.get(parameterIndex) : prevScaleOfColumn;
		// Each call advances the cursor by one row, so a second getter call on the same execution
		// reads the following row rather than the same one. When no row is left, the method falls
		// through to the exception at its end.
		if (rs.next()) {
			BigDecimal colValue = rs.getBigDecimal(parameterIndex);
			wasNull = rs.wasNull();
			// A SQL NULL returns null with wasNull set, so the rescaling step never sees a null
			// value.
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return null;
			}
			// Rescaling happens only when the chosen scale differs from the column's, which by the
			// selection above means it is smaller. With scale 2, HALF_EVEN turns 3.1415 into 3.14,
			// 2.125 into 2.12 and 2.135 into 2.14.
			if (scale != prevScaleOfColumn) {
				colValue = colValue.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
			}
			connection.LOGGER.exit(getClass(), method);
			return colValue;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Same checks and row read as the one-argument form, but the caller's scale always wins,
	 * whether it is larger or smaller than the column's. For example, 1.5 at scale 3 becomes 1.500
	 * and 2.345 at scale 2 becomes 2.34 under HALF_EVEN. The registered scale map is not
	 * consulted.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		final String method = "getBigDecimal";
		connection.LOGGER.entry(getClass(), method, parameterIndex, scale);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.NUMERIC);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		// The scale is checked after the registration check, so an unregistered position reports
		// that error even when the scale is also negative.
		if (scale < 0) {
			final NzSQLException ex = new NzSQLException(
					"scale must be greater than or equal to zero");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			BigDecimal colValue = rs.getBigDecimal(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return null;
			}
			connection.LOGGER.exit(getClass(), method);
			// setScale with HALF_EVEN rounds only when digits are dropped. Raising the scale just
			// pads with zeros, so no value is lost in that direction.
			return colValue.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	/**
	 * Always throws the not-registered exception, whatever was registered.
	 */
	public Blob getBlob(int parameterIndex) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	public Blob getBlob(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires a BIT registration, so registering Types.BOOLEAN does not satisfy this getter. A
	 * SQL NULL returns false with wasNull set to true, which is the only way to tell it apart from
	 * a stored false.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		final String method = "getBoolean";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.BIT);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			// The result set is asked for a boolean from column parameterIndex, which
			// registerOutParameter limits to column 1.
			boolean value = rs.getBoolean(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return false;
			}
			connection.LOGGER.exit(getClass(), method);
			return value;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public boolean getBoolean(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires a TINYINT registration. A SQL NULL returns 0, so callers must check wasNull to tell
	 * it apart from a real zero.
	 */
	public byte getByte(int parameterIndex) throws SQLException {
		final String method = "getByte";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.TINYINT);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			byte value = rs.getByte(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return 0;
			}
			connection.LOGGER.exit(getClass(), method);
			return value;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public byte getByte(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Binary results have no reading path here, so this always throws the not-registered
	 * exception.
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	/**
	 * Unlike most name-based overloads, this one throws the not-registered exception rather than
	 * the named-parameter one.
	 */
	public byte[] getBytes(String parameterName) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	/**
	 * Always throws the not-registered exception.
	 */
	public Clob getClob(int parameterIndex) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	/**
	 * Throws the not-registered exception, the same as the positional form.
	 */
	public Clob getClob(String parameterName) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	/**
	 * Requires a DATE registration, so a TIMESTAMP registration is rejected here. A SQL NULL
	 * returns null and sets wasNull.
	 */
	public Date getDate(int parameterIndex) throws SQLException {
		final String method = "getDate";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.DATE);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			Date date = rs.getDate(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return null;
			}
			connection.LOGGER.exit(getClass(), method);
			return date;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public Date getDate(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Same flow as getDate(int), but the Calendar is passed on to the result set's getDate. Under
	 * JDBC, that calendar sets the time zone used to build the date.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		final String method = "getDate";
		connection.LOGGER.entry(getClass(), method, parameterIndex, cal);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.DATE);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			Date date = rs.getDate(parameterIndex, cal);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return null;
			}
			connection.LOGGER.exit(getClass(), method);
			return date;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public Date getDate(String parameterName, Calendar cal)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires an exact DOUBLE registration. FLOAT, REAL or NUMERIC registrations are rejected
	 * even though the column could be read as a double. A SQL NULL returns 0.
	 */
	public double getDouble(int parameterIndex) throws SQLException {
		final String method = "getDouble";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.DOUBLE);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			double value = rs.getDouble(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return 0;
			}
			connection.LOGGER.exit(getClass(), method);
			return value;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public double getDouble(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires an exact FLOAT registration, so a REAL registration fails here. The column is read
	 * with getFloat, and a SQL NULL returns 0.
	 */
	public float getFloat(int parameterIndex) throws SQLException {
		final String method = "getFloat";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.FLOAT);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			float value = rs.getFloat(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return 0;
			}
			connection.LOGGER.exit(getClass(), method);
			return value;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public float getFloat(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires an INTEGER registration. SMALLINT and BIGINT registrations are rejected, and each
	 * has its own getter. A SQL NULL returns 0.
	 */
	public int getInt(int parameterIndex) throws SQLException {
		final String method = "getInt";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.INTEGER);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			int value = rs.getInt(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return 0;
			}
			connection.LOGGER.exit(getClass(), method);
			return value;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public int getInt(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires a BIGINT registration and reads the column with getLong. A SQL NULL returns 0, with
	 * wasNull as the only NULL signal.
	 */
	public long getLong(int parameterIndex) throws SQLException {
		final String method = "getLong";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.BIGINT);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			long value = rs.getLong(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return 0;
			}
			connection.LOGGER.exit(getClass(), method);
			return value;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public long getLong(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Always throws the not-registered exception, so results must be read through one of the typed
	 * getters.
	 */
	public Object getObject(int parameterIndex) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	public Object getObject(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * The type map is ignored, and the call throws like the other getObject forms.
	 */
	public Object getObject(int parameterIndex, Map<String, Class<?>> map)
			throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	public Object getObject(String parameterName, Map<String, Class<?>> map)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Always throws the not-registered exception.
	 */
	public Ref getRef(int parameterIndex) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	public Ref getRef(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires a SMALLINT registration. A SQL NULL returns 0.
	 */
	public short getShort(int parameterIndex) throws SQLException {
		final String method = "getShort";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.SMALLINT);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			short value = rs.getShort(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return 0;
			}
			connection.LOGGER.exit(getClass(), method);
			return value;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public short getShort(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Accepts either a CHAR or a VARCHAR registration. It has no separate NULL branch because
	 * getString already returns null for SQL NULL, and wasNull is still updated before returning.
	 */
	public String getString(int parameterIndex) throws SQLException {
		final String method = "getString";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.CHAR);
		types.add(Types.VARCHAR);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			// The value is returned as the result set gives it, with no trimming or conversion.
			String value = rs.getString(parameterIndex);
			wasNull = rs.wasNull();
			connection.LOGGER.exit(getClass(), method);
			return value;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public String getString(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires a TIME registration. A SQL NULL returns null and sets wasNull.
	 */
	public Time getTime(int parameterIndex) throws SQLException {
		final String method = "getTime";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.TIME);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			Time time = rs.getTime(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return null;
			}
			connection.LOGGER.exit(getClass(), method);
			return time;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public Time getTime(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Same flow as getTime(int), with the Calendar passed on to the result set's getTime for the
	 * time zone used to build the value.
	 */
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		final String method = "getTime";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.TIME);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			Time time = rs.getTime(parameterIndex, cal);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return null;
			}
			connection.LOGGER.exit(getClass(), method);
			return time;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public Time getTime(String parameterName, Calendar cal)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Requires a TIMESTAMP registration, so a DATE registration is rejected. A SQL NULL returns
	 * null.
	 */
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		final String method = "getTimestamp";
		connection.LOGGER.entry(getClass(), method, parameterIndex);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.TIMESTAMP);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			Timestamp timestamp = rs.getTimestamp(parameterIndex);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return null;
			}
			connection.LOGGER.exit(getClass(), method);
			return timestamp;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Same flow as getTimestamp(int), passing the Calendar on to the result set's getTimestamp.
	 */
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		final String method = "getTimestamp";
		connection.LOGGER.entry(getClass(), method, parameterIndex, cal);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		List<Integer> types = new ArrayList<Integer>();
		types.add(Types.TIMESTAMP);
		if (!isOutParameterRegistered(parameterIndex, types)) {
			final NzSQLException ex = new OutParameterNorRegisteredException();
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		ResultSet rs = getResultSet();
		if (rs.next()) {
			Timestamp timestamp = rs.getTimestamp(parameterIndex, cal);
			wasNull = rs.wasNull();
			if (wasNull) {
				connection.LOGGER.exit(getClass(), method);
				return null;
			}
			connection.LOGGER.exit(getClass(), method);
			return timestamp;
		}
		final NzSQLException ex = new NzSQLException(
				"This procedure call doesn't return value");
		connection.LOGGER.fatal(getClass(), method, ex);
		throw ex;
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Always throws the not-registered exception.
	 */
	public URL getURL(int parameterIndex) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	public URL getURL(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Runs the checks in a fixed order: the statement must be callable, the index must be in
	 * range, the query must declare at least one result parameter, the index must be 1, and the
	 * type must match a PgType. Only when all of these pass is the type stored. For example,
	 * registerOutParameter(1, Types.INTEGER) then makes getInt(1) usable.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		final String method = "registerOutParameter";
		connection.LOGGER.entry(getClass(), method, parameterIndex, sqlType);
		// Relies on the constructor having stored an NzCallableQuery in query, and this check
		// comes before the index checks.
		if (!((NzCallableQuery) query).isCallableQuery()) {
			final NzSQLException ex = new NzSQLException(
					"SQL statement is not callable");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		// A call whose parsed query has no result parameter cannot register anything, even at
		// position 1.
		if (((NzCallableQuery) query).getParam().getOutParam().getNumberOfResParams() < 1) {
			final NzSQLException ex = new NzSQLException(
					"only out/result parameters can be registered");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		boolean isValidSQLType = false;
		// Any position other than 1 is refused here, even when it is within range, because results
		// are read only from position 1.
		if (parameterIndex != RESULTINDEX) {
			final NzSQLException ex = new NzSQLException(
					"out parameters are not supported \n Instructions: \n\t\tuse result parameter for getting result");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		// Scans every PgType constant with no early exit, and any match with the given
		// java.sql.Types code accepts it.
		for (PgType type : PgType.values()) {
			if ((sqlType == type.getSqlType())) {
				isValidSQLType = true;
			}
		}
		if (!isValidSQLType) {
			final NzSQLException ex = new NzSQLException(
					"result parameter type is not supported");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		// Overwrites any earlier registration of the same position, so the last type registered
		// decides which getter will pass.
		outParamMap.put(parameterIndex, sqlType);
		connection.LOGGER.exit(getClass(), method);
	}

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Delegates to the two-argument form first, so the type is already recorded when the scale
	 * check runs. A negative scale therefore throws after the type has been stored, and leaves any
	 * earlier scale for this position unchanged.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		final String method = "registerOutParameter";
		connection.LOGGER.entry(getClass(), method, parameterIndex, sqlType,
				scale);
		registerOutParameter(parameterIndex, sqlType);
		if (scale < 0) {
			final NzSQLException ex = new NzSQLException(
					"scale must be greater than or equal to zero");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		// The stored scale affects only getBigDecimal(int), which applies it only when it is below
		// the column's scale.
		numericScaleMap.put(parameterIndex, scale);
		connection.LOGGER.exit(getClass(), method);
	}

	/**
	 * The type name is only logged, and registration otherwise matches the two-argument form.
	 */
	public void registerOutParameter(int paramIndex, int sqlType,
			String typeName) throws SQLException {
		final String method = "registerOutParameter";
		connection.LOGGER.entry(getClass(), method, paramIndex, sqlType,
				typeName);
		registerOutParameter(paramIndex, sqlType);
		connection.LOGGER.exit(getClass(), method);
	}

	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Name-based setters all throw the named-parameter exception without touching any state. The
	 * positional overrides further down are the only way to bind values.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBoolean(String parameterName, boolean x)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setByte(String parameterName, byte x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setDate(String parameterName, Date x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setDouble(String parameterName, double x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setFloat(String parameterName, float x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setInt(String parameterName, int x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setLong(String parameterName, long x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setObject(String parameterName, Object x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setShort(String parameterName, short x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setString(String parameterName, String x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setTime(String parameterName, Time x) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setURL(String parameterName, URL val) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Returns the flag left by the most recent typed getter. It reports false until some getter
	 * has read a row.
	 */
	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	/**
	 * A non-static inner class, so each instance holds a reference to its statement. It passes its
	 * fixed key and a one-element array containing null to NzSQLException.
	 */
	private class NamedParametersNotSupportedException extends NzSQLException {
		private static final String key = "named parameters not supported";

		public NamedParametersNotSupportedException() {
			super(key, new Object[] { null });
		}
	}

	/**
	 * Built the same way as the named-parameter exception, with its own fixed key.
	 */
	private class OutParameterNorRegisteredException extends NzSQLException {
		private static final String key = "out parameter not registered";

		public OutParameterNorRegisteredException() {
			super(key, new Object[] { null });
		}
	}

	/**
	 * Like every positional setter below, it first checks the index range and then checks that the
	 * position takes input, before delegating to the parent class's method with the same
	 * signature.
	 */
	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		final String method = "registerOutParameter";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		// The int index is autoboxed to an Integer, so contains compares by value against the
		// cached input positions.
		if (inParamIndexList.contains(parameterIndex)) {
			super.setArray(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The stream and length are passed on unchanged once the index is accepted as an input
	 * position.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		final String method = "setAsciiStream";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x, length);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setAsciiStream(parameterIndex, x, length);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Only input positions accept a value. For example, in a call whose only parameter is
	 * output-only, this throws even though index 1 is in range.
	 */
	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		final String method = "setBigDecimal";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setBigDecimal(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The binary stream is handed to the parent only after both index checks pass. A rejected call
	 * does not read from the stream.
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		final String method = "setBinaryStream";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x, length);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setBinaryStream(parameterIndex, x, length);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a boolean to an input position through the parent's setBoolean.
	 */
	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		final String method = "setBoolean";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setBoolean(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a byte after the range and input-position checks.
	 */
	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		final String method = "setByte";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setByte(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The array reference is passed on to the parent, and this method does not copy it.
	 */
	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		final String method = "setBytes";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setBytes(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The reader and length go to the parent's setCharacterStream once the position is known to
	 * take input.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		final String method = "setCharacterStream";
		connection.LOGGER.entry(getClass(), method, parameterIndex, reader,
				length);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setCharacterStream(parameterIndex, reader, length);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The Calendar is passed on to the parent together with the date.
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		final String method = "setDate";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x, cal);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setDate(parameterIndex, x, cal);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds the date through the parent once the position is accepted as an input.
	 */
	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		final String method = "setDate";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setDate(parameterIndex, x);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a double to an input position.
	 */
	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		final String method = "setDouble";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setDouble(parameterIndex, x);

			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a float to an input position after both checks.
	 */
	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		final String method = "setFloat";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setFloat(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds an int. Rejected indices throw before the parent sees them.
	 */
	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		final String method = "setInt";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setInt(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a long to an input position.
	 */
	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		final String method = "setLong";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setLong(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The type name goes to the parent's three-argument setNull together with the SQL type.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		final String method = "setNull";
		connection.LOGGER.entry(getClass(), method, parameterIndex, sqlType,
				typeName);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setNull(parameterIndex, sqlType, typeName);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds SQL NULL of the given type to an input position.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		final String method = "setNull";
		connection.LOGGER.entry(getClass(), method, parameterIndex, sqlType);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setNull(parameterIndex, sqlType);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Target type and scale are passed on to the parent unchanged.
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {
		final String method = "setObject";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x,
				targetSqlType, scale);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setObject(parameterIndex, x, targetSqlType, scale);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Target type is passed on to the parent unchanged.
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		final String method = "setObject";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x,
				targetSqlType);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setObject(parameterIndex, x, targetSqlType);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Leaves type inference to the parent's setObject.
	 */
	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		final String method = "setObject";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setObject(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a Ref to an input position through the parent.
	 */
	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		final String method = "setRef";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setRef(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a short after the range and input-position checks.
	 */
	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		final String method = "setShort";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setShort(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a String to an input position through the parent's setString.
	 */
	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		final String method = "setString";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setString(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The Calendar is passed on to the parent together with the time.
	 */
	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		final String method = "setTime";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x, cal);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setTime(parameterIndex, x, cal);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a Time to an input position.
	 */
	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		final String method = "setTime";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setTime(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The Calendar is passed on to the parent together with the timestamp.
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		final String method = "setTimestamp";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x, cal);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setTimestamp(parameterIndex, x, cal);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a Timestamp to an input position.
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		final String method = "setTimestamp";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setTimestamp(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * The stream and length go to the parent's setUnicodeStream once the index is accepted.
	 */
	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		final String method = "setUnicodeStream";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x, length);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setUnicodeStream(parameterIndex, x, length);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Binds a URL to an input position.
	 */
	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		final String method = "setURL";
		connection.LOGGER.entry(getClass(), method, parameterIndex, x);
		if ((parameterIndex < 1) || (parameterIndex > totalParams)) {
			final NzSQLException ex = new NzSQLException(
					"cytevio.param.idx.out.of.range", "07009",
					11430, new Object[] { parameterIndex });
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
		if (inParamIndexList.contains(parameterIndex)) {
			super.setURL(parameterIndex, x);
			connection.LOGGER.exit(getClass(), method);
		} else {
			final NzSQLException ex = new NzSQLException(
					"Value can be set for IN/INOUT parameter type only");
			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;
		}
	}

	/**
	 * Always throws, so batched procedure calls cannot run through this statement. It uses
	 * SQLState HY000, the general-error class, and passes no update counts.
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		throw new BatchUpdateException(
				"NZ: Stored Procedure call always returns a Result Set",
				"HY000", 11401, null);
	}

	/**
	 * Always throws the not-registered exception, whatever class is asked for.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type)
			throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	public <T> T getObject(String parameterName, Class<T> type)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Reuses getString, so it needs the same CHAR or VARCHAR registration and also advances the
	 * result set by one row.
	 */
	public String getNString(int parameterIndex) throws SQLException {
		return getString(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Always throws the not-registered exception.
	 */
	public Reader getCharacterStream(int parameterIndex) throws SQLException {

		throw new OutParameterNorRegisteredException();
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Delegates to getCharacterStream(int), which always throws, so this never returns a reader.
	 */
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return getCharacterStream(parameterIndex);
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Throws NzMethodNotImplementedException, which names this class and method.
	 */
	public RowId getRowId(int parameterIndex) throws SQLException {
		throw new NzMethodNotImplementedException("NzCallableStatement", "getRowId(int)");
	}

	public RowId getRowId(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Throws NzMethodNotImplementedException, which names this class and method.
	 */
	public NClob getNClob(int parameterIndex) throws SQLException {
		throw new NzMethodNotImplementedException("NzCallableStatement", "getNClob(int)");
	}

	public NClob getNClob(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * Throws NzMethodNotImplementedException, which names this class and method.
	 */
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		throw new NzMethodNotImplementedException("NzCallableStatement", "getSQLXML(int)");
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * The JDBC 4 name-based setters from here on all throw the named-parameter exception, matching
	 * the older name-based setters above.
	 */
	public void setRowId(String parameterName, RowId x)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setNString(String parameterName, String value)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setNCharacterStream(String parameterName, Reader value, long length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setNCharacterStream(String parameterName, Reader value)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setNClob(String parameterName, NClob value)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setNClob(String parameterName, Reader reader)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setClob(String parameterName, Clob x)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setClob(String parameterName, Reader reader, long length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setClob(String parameterName, Reader reader)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBlob(String parameterName, Blob x)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBlob(String parameterName, InputStream inputStream, long length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	/**
	 * The long-length and length-free stream overloads keyed by name are also refused.
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setAsciiStream(String parameterName, InputStream x)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBinaryStream(String parameterName, InputStream x, long length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setBinaryStream(String parameterName, InputStream x)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setCharacterStream(String parameterName, Reader reader, long length)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	public void setCharacterStream(String parameterName, Reader reader)
			throws SQLException {

		throw new NamedParametersNotSupportedException();
	}

	// Helper Function
	protected boolean isOutParameterRegistered(int paramIndex, List<Integer> types) {
		// Checks the registration using exact type matching. It returns true only when the
		// position has a stored type and that type is one of the getter's accepted codes. For
		// example, a VARCHAR registration passes getString's CHAR and VARCHAR list but fails
		// getInt's INTEGER list.
		final String method = "isOutParameterRegistered";
		connection.LOGGER.entry(getClass(), method, paramIndex, types);
		// An unregistered position returns false before any lookup, so the later get never has to
		// deal with a missing key.
		if (!outParamMap.containsKey(paramIndex)) {
			return false;
		}
		// Unboxing is safe here because the containsKey check above guarantees an entry exists.
		int sqlType = outParamMap.get(paramIndex);
		// The registered int is autoboxed, so list membership is checked by value.
		if (!types.contains(sqlType)) {
			connection.LOGGER.exit(getClass(), method);
			return false;
		}
		connection.LOGGER.exit(getClass(), method);
		return true;
	}

}
