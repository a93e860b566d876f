/*
 * Exercises prepared and callable statements: setters for each type, quoting of literal values,
 * setObject conversions, detection of markers and LIMIT, batches, and the {? = call ...} escape.
 * One StandInServer serves the whole class. Each test gets a new connection from connect, which
 * close ends afterwards, so no statement outlives its test. selected wraps the common "select ?"
 * round trip: a Setter lambda sets the one parameter, and the first column of the first row comes
 * back as text.
 */
package org.cytevio.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Prepared and callable statements through DriverManager against the stand-in server. */
class PreparedCallableTest {

	private static StandInServer server;
	private static String url;
	private Connection connection;

	@BeforeAll
	static void startServer() throws Exception {
		server = new StandInServer("--port", "0");
		url = "jdbc:cytevio://localhost:" + server.start() + "/system";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void connect() throws SQLException {
		connection = DriverManager.getConnection(url, "admin", "password");
	}

	@AfterEach
	void close() throws SQLException {
		connection.close();
	}

	/**
	 * The Statement is not closed here; it ends when close shuts the connection after the test.
	 */
	private void run(String sql) throws SQLException {
		connection.createStatement().execute(sql);
	}

	/** The one value of "select ?" with the value set by the given setter, as text. */
	private String selected(Setter setter) throws SQLException {
		// The query must yield a row. Only column 1 of the first row is returned, as null for SQL
		// NULL.
		PreparedStatement ps = connection.prepareStatement("select ?");
		setter.set(ps);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		return rs.getString(1);
	}

	/**
	 * A one-method type like Consumer, but one that may throw SQLException, which the
	 * java.util.function types do not allow.
	 */
	interface Setter {
		void set(PreparedStatement ps) throws SQLException;
	}

	@Test
	void insertStoresEveryTypeAndMissingOrBadIndexFails() throws SQLException {
		run("create table typed (i int, l bigint, d numeric(12,4), f double precision, s varchar(40),"
				+ " b boolean, dt date, tm time, ts timestamp, n varchar(5), o int)");
		PreparedStatement ps = connection.prepareStatement("insert into typed values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		ps.setInt(1, -7);
		ps.setLong(2, 9876543210L);
		ps.setBigDecimal(3, new BigDecimal("12345678.1234"));
		ps.setDouble(4, 2.5);
		ps.setString(5, "it's");
		ps.setBoolean(6, true);
		ps.setDate(7, Date.valueOf("2024-02-29"));
		ps.setTime(8, Time.valueOf("13:14:15"));
		// The half-second fraction checks that fractional seconds survive the round trip.
		ps.setTimestamp(9, Timestamp.valueOf("2024-02-29 13:14:15.5"));
		ps.setNull(10, Types.VARCHAR);
		ps.setObject(11, 42);
		assertEquals(1, ps.executeUpdate());
		ResultSet rs = connection.createStatement().executeQuery("select * from typed");
		assertTrue(rs.next());
		assertEquals(-7, rs.getInt(1));
		assertEquals(9876543210L, rs.getLong(2));
		assertEquals(new BigDecimal("12345678.1234"), rs.getBigDecimal(3));
		assertEquals(2.5, rs.getDouble(4));
		assertEquals("it's", rs.getString(5));
		assertTrue(rs.getBoolean(6));
		assertEquals(Date.valueOf("2024-02-29"), rs.getDate(7));
		assertEquals(Time.valueOf("13:14:15"), rs.getTime(8));
		assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.5"), rs.getTimestamp(9));
		assertNull(rs.getString(10));
		assertEquals(42, rs.getInt(11));
		assertFalse(rs.next());

		// clearParameters drops every value. With only parameter 1 set again, execution fails with
		// HY010 and names the first unset index, 2.
		ps.clearParameters();
		ps.setInt(1, 1);
		SQLException e = assertThrows(SQLException.class, ps::executeUpdate);
		assertEquals("HY010", e.getSQLState());
		assertEquals("No value specified for parameter 2.", e.getMessage());
		// The connection must still run a prepared query after that failure.
		// assertTimeoutPreemptively turns a hang into a failure after 10 seconds.
		assertEquals("5", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> selected(p -> p.setInt(1, 5))));
		// Index 12 lies past the 11 markers, so the setter itself fails with 07009.
		e = assertThrows(SQLException.class, () -> ps.setInt(12, 1));
		assertEquals("07009", e.getSQLState());
	}

	@Test
	void literalsKeepQuotesBackslashesNullAndNanos() throws SQLException {
		// The value holds a lone quote, backslashes before quotes, a doubled backslash and a
		// doubled quote. All of it must come back unchanged.
		String text = "O'Neil said \\'hi\\' \\\\ ''";
		assertEquals(text, selected(ps -> ps.setString(1, text)));
		assertNull(selected(ps -> ps.setString(1, null)));
		// Nine fraction digits check that nanoseconds are kept.
		assertEquals("2024-02-29 13:14:15.123456789",
				selected(ps -> ps.setTimestamp(1, Timestamp.valueOf("2024-02-29 13:14:15.123456789"))));
	}

	@Test
	void setObjectConvertsToTheTargetType() throws SQLException {
		assertEquals("42", selected(ps -> ps.setObject(1, "42", Types.INTEGER)));
		// With scale 2, 12.345 becomes 12.35: the rounding is half up, whereas half-even would
		// give 12.34.
		assertEquals("12.35", selected(ps -> ps.setObject(1, "12.345", Types.DECIMAL, 2)));
		// The integer 1 as BOOLEAN reads back as "t".
		assertEquals("t", selected(ps -> ps.setObject(1, 1, Types.BOOLEAN)));
		assertEquals("7", selected(ps -> ps.setObject(1, 7, Types.VARCHAR)));
		// The message embeds the numeric value of Types.INTEGER, not its name.
		SQLException e = assertThrows(SQLException.class, () -> selected(ps -> ps.setObject(1, "x", Types.INTEGER)));
		assertEquals("Bad value for type " + Types.INTEGER + ".", e.getMessage());
	}

	@Test
	void selectWithLimitAndMetadataBeforeExecution() throws SQLException {
		run("create table pets (a int, name varchar(10))");
		run("insert into pets values (1, 'cat'), (1, 'dog'), (2, 'eel')");
		PreparedStatement ps = connection.prepareStatement("select a, name from pets where a = ? order by name limit ?");
		// Metadata is asked for before any parameter is set or the query runs.
		ResultSetMetaData md = ps.getMetaData();
		assertEquals(2, md.getColumnCount());
		assertEquals("name", md.getColumnName(2).toLowerCase());
		ps.setInt(1, 1);
		ps.setInt(2, 1);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("cat", rs.getString(2));
		assertFalse(rs.next());
		// a last word that begins like LIMIT or OFFSET
		for (String alias : new String[] { "l", "o" }) {
			// A trailing alias l or o must not be taken for LIMIT or OFFSET. A count of 3 shows
			// the query ran as written.
			rs = connection.prepareStatement("select count(*) from pets " + alias).executeQuery();
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(1));
		}
		// a marker right after a short word that begins like LIMIT or OFFSET
		run("create table lo (a int, o int, l varchar(10))");
		run("insert into lo values (1, 2, 'x?y'), (1, 3, 'z')");
		// Each query must match exactly one row of lo. With -2, o=0-? tests o=2. With 3, o=6/?
		// also gives 2. The question mark inside 'x?y' is not a marker, so the single value goes
		// to a=?.
		String[] queries = { "where a=? and o=?", "where o=? and l like ?", "where l='x?y' and a=?",
				"/** doc **/ where o=?", "where o=0-?", "where o=6/?", "where o in (select o from lo order by o limit ?)" };
		Setter[] setters = { p -> { p.setInt(1, 1); p.setInt(2, 2); }, p -> { p.setInt(1, 3); p.setString(2, "z"); },
				p -> p.setInt(1, 1), p -> p.setInt(1, 2), p -> p.setInt(1, -2), p -> p.setInt(1, 3), p -> p.setInt(1, 1) };
		for (int i = 0; i < queries.length; i++) {
			ps = connection.prepareStatement("select count(*) from lo " + queries[i]);
			setters[i].set(ps);
			rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void batchInsertGivesOneCountPerRow() throws SQLException {
		run("create table batched (a int, b varchar(5))");
		PreparedStatement ps = connection.prepareStatement("insert into batched values (?, ?)");
		for (int i = 1; i <= 3; i++) {
			ps.setInt(1, i);
			ps.setString(2, "r" + i);
			ps.addBatch();
		}
		// executeBatch returns one count per added row, in the order the rows were added.
		assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
		ResultSet rs = connection.createStatement().executeQuery("select count(*), sum(a) from batched");
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
		assertEquals(6, rs.getInt(2));
		ps.clearParameters();
		// Nothing is set after clearParameters, so addBatch itself fails with HY010 instead of
		// queuing an incomplete row.
		assertEquals("HY010", assertThrows(SQLException.class, ps::addBatch).getSQLState());
	}

	@Test
	void callReturnsTheFunctionsResult() throws SQLException {
		run("create alias add_two as 'int addTwo(int a, int b) { return a + b; }'");
		// Marker 1 receives the return value and markers 2 and 3 are the arguments; only marker 1
		// is registered as an out parameter.
		CallableStatement cs = connection.prepareCall("{? = call add_two(?, ?)}");
		cs.registerOutParameter(1, Types.INTEGER);
		cs.setInt(2, 40);
		cs.setInt(3, 2);
		assertTrue(cs.execute());
		assertEquals(42, cs.getInt(1));
		// markers right after a minus sign or a division slash
		cs = connection.prepareCall("{? = call add_two(40-?, 84/?)}");
		cs.registerOutParameter(1, Types.INTEGER);
		cs.setInt(2, -2);
		cs.setInt(3, 42);
		cs.execute();
		// 40-(-2) is 42 and 84/42 is 2, so the function returns 44.
		assertEquals(44, cs.getInt(1));
	}

	@Test
	void callRules() throws SQLException {
		run("create alias add_dec as 'java.math.BigDecimal addDec(java.math.BigDecimal a, java.math.BigDecimal b) { return a.add(b); }'");
		CallableStatement cs = connection.prepareCall("{? = call add_dec(?, ?)}");
		// 1.0000 plus 1.1250 is 2.1250. The asserted result at scale 2 is 2.12, not 2.13.
		cs.registerOutParameter(1, Types.NUMERIC, 2);
		cs.setBigDecimal(2, new BigDecimal("1.0000"));
		cs.setBigDecimal(3, new BigDecimal("1.1250"));
		cs.execute();
		assertEquals(new BigDecimal("2.12"), cs.getBigDecimal(1));

		assertEquals("out parameter not registered", assertThrows(SQLException.class, () -> cs.getInt(1)).getMessage());
		// A parameter name instead of an index is refused.
		assertEquals("named parameters not supported", assertThrows(SQLException.class, () -> cs.getInt("x")).getMessage());
		// Only the return marker can be an out parameter, so registering marker 2 fails.
		assertTrue(assertThrows(SQLException.class, () -> cs.registerOutParameter(2, Types.INTEGER)).getMessage()
				.startsWith("out parameters are not supported"));
		// executeBatch on a call fails with a BatchUpdateException carrying error code 11401.
		assertEquals(11401, assertThrows(BatchUpdateException.class, cs::executeBatch).getErrorCode());

		// prepareCall also accepts plain SQL without the call escape and runs it like a prepared
		// statement.
		CallableStatement plain = connection.prepareCall("select ? + 1");
		plain.setInt(1, 41);
		ResultSet rs = plain.executeQuery();
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));

		// A call escape missing its closing brace is rejected by prepareCall itself.
		SQLException e = assertThrows(SQLException.class, () -> connection.prepareCall("{call add_two(1, 2)"));
		assertEquals("Invalid procedure call syntax", e.getMessage());
	}
}
