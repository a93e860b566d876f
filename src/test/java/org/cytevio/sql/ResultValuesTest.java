/*
 * Reads values of each SQL type over one shared connection, from table rows and from a select of
 * literal expressions. It checks the Java class getObject returns, getter conversions, NULL
 * handling, metadata, numerics at width limits, temporal and interval text, and fetching in
 * batches up to a row limit. VALUES serves as a select list twice: once inserted into vals and
 * once selected on its own, so both paths must give equal objects. A separate connection with
 * batchSize=2 drives the fetch test.
 */
package org.cytevio.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Values of every type from table rows (DBOS) and text rows, metadata, fetch batches and max rows. */
class ResultValuesTest {

	/**
	 * The aliases match the vals column names, in the same order as the columns list used with it.
	 */
	private static final String VALUES = "true as b, cast(-12 as smallint) as si, 100000 as i, cast(-9000000000 as bigint) as bi, "
			+ "cast(1.5 as real) as r, cast(-2.25 as double precision) as d, cast(-123.45 as numeric(5,2)) as n5, "
			+ "cast(123456789012.345 as numeric(15,3)) as n15, cast(-12345678901234567890123456.7891 as numeric(30,4)) as n30, "
			+ "cast('ab' as char(3)) as c, 'hello' as v, date '1969-07-20' as dt, time '12:34:56' as tm, "
			+ "timestamp '2024-02-29 23:59:58.123456' as ts";
	private static StandInServer server;
	private static String url;
	/**
	 * Every test shares this static connection, so each uses its own table name.
	 */
	private static Connection connection;

	@BeforeAll
	static void start() throws Exception {
		server = new StandInServer("--port", "0");
		url = "jdbc:cytevio://localhost:" + server.start() + "/system";
		connection = DriverManager.getConnection(url, "admin", "password");
	}

	@AfterAll
	static void stop() throws SQLException {
		connection.close();
		server.stop();
	}

	@Test
	void readsEveryTypeFromTableRowsAndTextRows() throws SQLException {
		Statement st = connection.createStatement();
		st.executeUpdate("create table vals (id integer not null, b boolean, si smallint, i integer, bi bigint, r real, "
				+ "d double precision, n5 numeric(5,2), n15 numeric(15,3), n30 numeric(30,4), c char(3), v varchar(20), "
				+ "dt date, tm time, ts timestamp)");
		String columns = "b, si, i, bi, r, d, n5, n15, n30, c, v, dt, tm, ts";
		st.executeUpdate("insert into vals (id, " + columns + ") select 1, " + VALUES);
		// Row 2 sets only id, which leaves every other column NULL for the checks below.
		st.executeUpdate("insert into vals (id) values (2)");
		// The first query reads table rows and the second computes the same values with no table;
		// every assertion must hold for both.
		for (String sql : new String[] { "select " + columns + " from vals order by id", "select " + VALUES }) {
			ResultSet rs = st.executeQuery(sql);
			assertTrue(rs.next());
			assertTrue(rs.getBoolean("B"));
			// getByte on the smallint -12 works because the value fits in a byte.
			assertEquals(-12, rs.getByte("SI"));
			assertEquals(100000, rs.getInt("i"));
			assertEquals(-9000000000L, rs.getLong("bi"));
			assertEquals(1.5f, rs.getFloat("r"));
			assertEquals(-2.25, rs.getDouble("d"));
			assertEquals(new BigDecimal("-123.45"), rs.getBigDecimal("n5"));
			// getInt on -123.45 gives -123, dropping the fraction toward zero.
			assertEquals(-123, rs.getInt("n5"));
			assertEquals("-12345678901234567890123456.7891", rs.getString("n30"));
			// char(3) pads 'ab' with one space, and getObject keeps the pad.
			assertEquals("ab ", rs.getObject("c"));
			assertEquals("1969-07-20", rs.getString("dt"));
			// The expected classes are Boolean, Short for smallint, Integer, Long, Float for real,
			// Double, BigDecimal for numerics, String, and the java.sql Date, Time and Timestamp.
			Object[] objects = { true, (short) -12, 100000, -9000000000L, 1.5f, -2.25, new BigDecimal("-123.45"),
					new BigDecimal("123456789012.345"), new BigDecimal("-12345678901234567890123456.7891"), "ab ", "hello",
					Date.valueOf("1969-07-20"), Time.valueOf("12:34:56"), Timestamp.valueOf("2024-02-29 23:59:58.123456") };
			for (int i = 0; i < objects.length; i++) {
				assertEquals(objects[i], rs.getObject(i + 1), "column " + (i + 1) + " of " + sql);
				assertFalse(rs.wasNull());
			}
		}

		ResultSet rs = st.executeQuery("select * from vals order by id");
		ResultSetMetaData md = rs.getMetaData();
		// With select *, column 1 is id, so n15 is column 9.
		assertEquals("n15", md.getColumnName(9));
		assertEquals(Types.NUMERIC, md.getColumnType(9));
		assertEquals("NUMERIC", md.getColumnTypeName(9));
		assertEquals(15, md.getPrecision(9));
		assertEquals(3, md.getScale(9));
		// Display size 17 is 15 digits plus a sign and a decimal point.
		assertEquals(17, md.getColumnDisplaySize(9));
		assertEquals(Types.VARCHAR, md.getColumnType(12));
		assertEquals(20, md.getPrecision(12));
		assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
		assertTrue(rs.next());
		assertTrue(rs.next());
		for (int i = 2; i <= md.getColumnCount(); i++) {
			assertNull(rs.getObject(i));
			assertTrue(rs.wasNull());
			assertNull(rs.getString(i));
			// On NULL, each numeric getter returns 0, so the sum is 0, and getBoolean returns
			// false.
			assertEquals(0, rs.getLong(i) + rs.getInt(i) + rs.getDouble(i));
			assertFalse(rs.getBoolean(i));
		}
		assertFalse(rs.next());
		// TABLE vals returns the same rows through another statement form; the assertion message
		// names these text rows, and their NULLs are checked again.
		rs = st.executeQuery("table vals order by id");
		assertTrue(rs.next() && rs.next());
		for (int i = 2; i <= md.getColumnCount(); i++) {
			assertNull(rs.getObject(i), "text rows, column " + i);
		}
	}

	@Test
	void numericsAtTheWordBoundaries() throws SQLException {
		Statement st = connection.createStatement();
		st.executeUpdate("create table nums (k integer, n9 numeric(9,0), n10 numeric(10,0), n18 numeric(18,2), n19 numeric(19,2))");
		st.executeUpdate("insert into nums values (1, 999999999, 9999999999, 9999999999999999.99, 99999999999999999.99), "
				+ "(2, -999999999, -9999999999, -9999999999999999.99, -99999999999999999.99), (3, -1, -1, -0.01, -0.01)");
		ResultSet rs = st.executeQuery("select n9, n10, n18, n19 from nums order by k");
		assertRows(rs, new String[] { "999999999", "9999999999", "9999999999999999.99", "99999999999999999.99" },
				new String[] { "-999999999", "-9999999999", "-9999999999999999.99", "-99999999999999999.99" },
				new String[] { "-1", "-1", "-0.01", "-0.01" });
		// assertRows leaves the cursor on row 3, so that row can still be read with other getters.
		assertEquals(-1L, rs.getLong(2));
		assertEquals(new BigDecimal("-0.01"), rs.getBigDecimal(4));
	}

	@Test
	void nullsAndVaryingFieldsOfTableRows() throws SQLException {
		Statement st = connection.createStatement();
		// NULLs fall between and after varying-length columns. An empty string must stay distinct
		// from NULL, and char(2) pads 'q' to "q ".
		st.executeUpdate("create table lay (k integer, a varchar(10), n integer, b varchar(10), c char(2), e varchar(5))");
		st.executeUpdate("insert into lay values (1, 'abc', null, 'de', null, 'x'), (2, null, 5, 'xyz', 'q', null), "
				+ "(3, '', 7, null, 'rs', 'tuvw')");
		assertRows(st.executeQuery("select a, n, b, c, e from lay order by k"), new String[] { "abc", null, "de", null, "x" },
				new String[] { null, "5", "xyz", "q ", null }, new String[] { "", "7", null, "rs", "tuvw" });
	}

	@Test
	void datesBefore2000IntervalsAndTimeZones() throws SQLException {
		Statement st = connection.createStatement();
		st.executeUpdate("create table tim (k integer, d date, ts timestamp, iv interval day to second, "
				+ "ym interval year to month, tz time with time zone)");
		st.executeUpdate("insert into tim values (1, date '1999-12-31', timestamp '1999-12-31 23:59:59.999999', "
				+ "interval '-3 02:00:00' day to second, interval '-2-3' year to month, time with time zone '12:34:56+05:30'), "
				+ "(2, date '1900-03-01', timestamp '1969-07-20 20:17:40.5', interval '0.005' second, "
				+ "interval '1' year, time with time zone '01:02:03-08:00')");
		// The expected text fixes the interval and zone forms: day-to-second as "-3 days
		// -02:00:00", year-month as "-2 years -3 mons", and a fractional second with six digits.
		// An offset with zero minutes is shortened to "-08".
		assertRows(st.executeQuery("select d, ts, iv, ym, tz from tim order by k"),
				new String[] { "1999-12-31", "1999-12-31 23:59:59.999999", "-3 days -02:00:00", "-2 years -3 mons", "12:34:56+05:30" },
				new String[] { "1900-03-01", "1969-07-20 20:17:40.5", "00:00:00.005000", "1 year", "01:02:03-08" });
	}

	@Test
	void fetchesInBatchesAndStopsAtMaxRows() throws SQLException {
		// batchSize=2 on the URL fetches two rows at a time, so five rows take three fetches.
		try (Connection c = DriverManager.getConnection(url + ";batchSize=2", "admin", "password")) {
			Statement st = c.createStatement();
			st.executeUpdate("create table five (id integer)");
			st.executeUpdate("insert into five values (1), (2), (3), (4), (5)");
			assertEquals("12345", ids(st.executeQuery("select id from five order by id")));
			// the last row ends the second batch: next() then finds the end, and the connection is free
			assertEquals("1234", ids(st.executeQuery("select id from five where id < 5 order by id")));
			// The statement's fetch size, 3, takes over from the URL's batch size for later
			// queries.
			st.setFetchSize(3);
			assertEquals("12345", ids(st.executeQuery("select id from five order by id")));
			st.setMaxRows(2);
			assertEquals("12", ids(st.executeQuery("select id from five order by id")));
			// With max rows 2 and LIMIT 4, the smaller bound wins. close then ends a result whose
			// rows were not all read.
			ResultSet rs = st.executeQuery("select id from five order by id limit 4");
			assertEquals("12", ids(rs));
			rs.close();
		}
	}

	private static String ids(ResultSet rs) throws SQLException {
		StringBuilder ids = new StringBuilder();
		while (rs.next()) {
			ids.append(rs.getInt(1));
		}
		return ids.toString();
	}

	/** Each row's getString values (null for SQL NULL, with wasNull), row by row. */
	private static void assertRows(ResultSet rs, String[]... rows) throws SQLException {
		// The cursor stays on the last row checked, so callers can go on reading that row.
		for (String[] row : rows) {
			assertTrue(rs.next());
			for (int i = 0; i < row.length; i++) {
				assertEquals(row[i], rs.getString(i + 1));
				assertEquals(row[i] == null, rs.wasNull());
			}
		}
	}
}
