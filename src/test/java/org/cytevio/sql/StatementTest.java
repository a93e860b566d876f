package org.cytevio.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Statements: several results, batches, timeouts and cancel, warnings, escapes, close. */
class StatementTest {

	/**
	 * A cross join of two 100000-row ranges, 10^10 row pairs, so it is still running at a
	 * one-second timeout or a cancel at 1.5 s.
	 */
	private static final String LONG_QUERY = "select count(*) from system_range(1, 100000) a, system_range(1, 100000) b";
	private static StandInServer server;
	private static String url;
	private static Connection connection;

	@BeforeAll
	static void start() throws Exception {
		server = new StandInServer("--port", "0");
		url = "jdbc:cytevio://localhost:" + server.start() + "/system";
		connection = DriverManager.getConnection(url, "admin", "password");
		connection.createStatement().executeUpdate("create table items (id integer)");
	}

	@AfterAll
	static void stop() throws SQLException {
		connection.close();
		server.stop();
	}

	/**
	 * Reads the first column of the first row, for queries expected to return one value.
	 */
	private static int first(ResultSet rs) throws SQLException {
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	@Test
	void walksSeveralResultsOfOneQueryString() throws SQLException {
		Statement st = connection.createStatement();
		// Returns true because the first of the three results is a row set.
		assertTrue(st.execute("select 1; select 2; insert into items values (100)"));
		assertEquals(1, first(st.getResultSet()));
		// The update count is -1 while the current result is a row set.
		assertEquals(-1, st.getUpdateCount());
		assertTrue(st.getMoreResults());
		assertEquals(2, first(st.getResultSet()));
		// The third result is an update count, so getMoreResults returns false and getUpdateCount
		// gives the 1 inserted row.
		assertFalse(st.getMoreResults());
		assertEquals(1, st.getUpdateCount());
		// With no results left, false together with a count of -1 marks the end.
		assertFalse(st.getMoreResults());
		assertEquals(-1, st.getUpdateCount());

		// When the string starts with an insert, execute returns false and the count comes first.
		assertFalse(st.execute("insert into items values (101); select count(*) from items where id = 101"));
		assertEquals(1, st.getUpdateCount());
		assertTrue(st.getMoreResults());
		assertEquals(1, first(st.getResultSet()));
		assertFalse(st.getMoreResults());
		assertEquals(-1, st.getUpdateCount());

		assertTrue(st.execute("select 1; select nosuch from items"));
		// The error in the second statement only surfaces on moving to it, and the statement still
		// runs new queries afterwards.
		SQLException e = assertThrows(SQLException.class, st::getMoreResults);
		assertTrue(e.getMessage().contains("nosuch"), e.getMessage());
		assertEquals(3, first(st.executeQuery("select 3")));
	}

	@Test
	void runsBatchesInOrder() throws SQLException {
		Statement st = connection.createStatement();
		st.executeUpdate("create table batched (id integer)");
		st.addBatch("insert into batched values (1), (2)");
		st.addBatch("update batched set id = id + 10");
		st.addBatch("delete from batched where id = 11");
		// Counts come in batch order: 2 rows inserted, both raised to 11 and 12, then only 11
		// deleted.
		assertArrayEquals(new int[] { 2, 2, 1 }, st.executeBatch());
		// executeBatch empties the batch, so a second call runs nothing.
		assertArrayEquals(new int[0], st.executeBatch());
		st.addBatch("insert into batched values (3)");
		assertArrayEquals(new int[] { 1 }, st.executeBatch());
		st.addBatch("insert into batched values (4)");
		st.addBatch("select id from batched");
		// A select in a batch throws. The insert of 4 before it still took effect, leaving 12, 3
		// and 4: three rows.
		SQLException e = assertThrows(SQLException.class, st::executeBatch);
		assertEquals("The query did not return the expected result.", e.getMessage());
		assertEquals(3, first(st.executeQuery("select count(*) from batched")));
		// The batch is empty after the failure, so the statement runs plain updates again.
		assertEquals(2, st.executeUpdate("insert into batched values (5), (6)"));
		// A drop reports 0 affected rows.
		assertEquals(0, st.executeUpdate("drop table batched"));
	}

	@Test
	void queryTimeoutCancelsAndTheConnectionRunsOn() {
		// The preemptive limit stops a timeout that never fires from hanging the build.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			Statement st = connection.createStatement();
			st.setQueryTimeout(1);
			long start = System.nanoTime();
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery(LONG_QUERY));
			// HYT00 is the standard SQL state for a timeout that expired.
			assertEquals("HYT00", e.getSQLState());
			// At least 0.9 s, which leaves clock slack below the one-second timeout.
			assertTrue(System.nanoTime() - start >= 900_000_000L);
			// answers at once only because the server stopped the query on the driver's cancel request
			assertEquals(5, first(st.executeQuery("select 5")));
		});
	}

	@Test
	void cancelFromAnotherThreadStopsAStatementWithoutTimeout() {
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			Statement st = connection.createStatement();
			st.setQueryTimeout(1);
			// Setting 0 after 1 clears the timeout, so only the cancel below can stop the query.
			st.setQueryTimeout(0);
			Thread canceller = new Thread(() -> assertDoesNotThrow(() -> {
				// Sleeps past the cleared one-second timeout; a timer that still fired would show
				// up as HYT00.
				Thread.sleep(1500);
				st.cancel();
			}));
			long start = System.nanoTime();
			canceller.start();
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery(LONG_QUERY));
			canceller.join();
			// At least 1.4 s, which leaves slack below the 1.5 s sleep before cancel.
			assertTrue(System.nanoTime() - start >= 1_400_000_000L);
			// A cancel must not be reported as a timeout.
			assertNotEquals("HYT00", e.getSQLState());
			assertTrue(e.getMessage().toLowerCase().contains("cancel"), e.getMessage());
			assertEquals(6, first(st.executeQuery("select 6")));
		});
	}

	@Test
	void noticesBecomeWarnings() throws SQLException {
		Statement st = connection.createStatement();
		// Clears first, since earlier tests may have left warnings on the shared connection.
		connection.clearWarnings();
		// The SHOW gives no row set; its answer comes as a notice and appears as a warning on both
		// the statement and the connection.
		assertFalse(st.execute("show transaction isolation level"));
		String notice = "TRANSACTION ISOLATION LEVEL IS READ COMMITTED";
		assertEquals(notice, st.getWarnings().getMessage());
		assertEquals(notice, connection.getWarnings().getMessage());
		// The statement and the connection each hold their own warnings, so each must be cleared.
		st.clearWarnings();
		connection.clearWarnings();
		assertNull(st.getWarnings());
		assertNull(connection.getWarnings());
	}

	@Test
	void translatesEscapes() throws SQLException {
		String sql = "select {fn ucase('a')}, {fn concat('a','b')}, {d '2024-01-02'}, {ts '2024-01-02 03:04:05'}, "
				+ "{fn ucase({fn concat('x','y')})} from {oj items i left outer join items j on i.id = j.id} where i.id = 100";
		// Each escape becomes its native form with a trailing space, nested escapes are translated
		// inside out, and {oj ...} only loses its braces.
		assertEquals("select upper('a') , ('a'||'b') , '2024-01-02' , '2024-01-02 03:04:05' , upper(('x'||'y'))  "
				+ "from items i left outer join items j on i.id = j.id  where i.id = 100", connection.nativeSQL(sql));
		Statement st = connection.createStatement();
		st.executeUpdate("insert into items values (100)");
		ResultSet rs = st.executeQuery(sql);
		assertTrue(rs.next());
		assertEquals("A|ab|2024-01-02|2024-01-02 03:04:05|XY", rs.getString(1) + "|" + rs.getString(2) + "|"
				+ rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5));
		// After translation {d ...} is a quoted string, so the column is VARCHAR.
		assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(3));
		// quotes inside function arguments, comments with extra stars, operators before escapes
		assertEquals("select upper('a' || 'b''c') , upper('x)') , ('a,b'||'c') , /* a * b **/ 1-upper('y') , 4/abs(-2)  ",
				connection.nativeSQL("select {fn ucase('a' || 'b''c')}, {fn ucase('x)')}, {fn concat('a,b', 'c')}, "
						+ "/* a * b **/ 1-{fn ucase('y')}, 4/{fn abs(-2)} "));
		// An escape left without its closing brace ends in a syntax error.
		SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select {fn ucase('a')"));
		assertEquals("Syntax Error", e.getMessage());
		st.setEscapeProcessing(false);
		// With escape processing off, the text goes unchanged and the column comes back as DATE
		// instead of VARCHAR.
		assertEquals(Types.DATE, st.executeQuery("select {d '2024-01-02'}").getMetaData().getColumnType(1));
	}

	@Test
	void closeDrainsRowsStillOnTheWire() throws SQLException {
		// a connection of its own: the fetch size holds for the whole connection
		try (Connection c = DriverManager.getConnection(url, "admin", "password")) {
			Statement st = c.createStatement();
			// A fetch size of 2 leaves most of the ten rows unread when the statement is closed
			// after the first.
			st.setFetchSize(2);
			assertEquals(1, first(st.executeQuery("select * from system_range(1, 10)")));
			st.close();
			// The next query on the same connection must get its own answer, 7, not leftover rows
			// of the closed one.
			assertEquals(7, first(c.createStatement().executeQuery("select 7")));
		}
	}
}
