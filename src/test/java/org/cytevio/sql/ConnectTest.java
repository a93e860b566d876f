/*
 * Connects through DriverManager to a StandInServer, which is started once on a free port and
 * stopped after all tests. The tests check a create, insert and select round trip, the error for
 * an unknown database, and that a failed statement leaves the connection usable.
 */
package org.cytevio.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Connecting through DriverManager to the stand-in server and running statements. */
class ConnectTest {

	private static StandInServer server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		server = new StandInServer("--port", "0");
		url = "jdbc:cytevio://localhost:" + server.start() + "/system";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	void connectCreateInsertAndReadBack() throws SQLException {
		Connection connection = DriverManager.getConnection(url, "admin", "password");
		Statement statement = connection.createStatement();
		statement.executeUpdate("create table people (id integer, name varchar(20))");
		// A multi-row VALUES reports one count for the whole statement, here 2.
		assertEquals(2, statement.executeUpdate("insert into people values (1, 'Ann'), (2, 'Bob')"));
		ResultSet rs = statement.executeQuery("select id, name from people order by id");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		// Columns can be read by label or by 1-based index on the same result.
		assertEquals("Ann", rs.getString("name"));
		assertTrue(rs.next());
		assertEquals("Bob", rs.getString(2));
		assertFalse(rs.next());
		statement.close();
		connection.close();
		assertTrue(connection.isClosed());
	}

	@Test
	void unknownDatabaseFailsWithTheServersMessage() {
		// Only the database in the path changes. The connection fails with 08001, and the server's
		// message names the database.
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url.replace("/system", "/nosuchdb"), "admin", "password"));
		assertEquals("08001", e.getSQLState());
		assertTrue(e.getMessage().contains("nosuchdb"), e.getMessage());
	}

	@Test
	void badSqlFailsWithTheServersTextAndTheConnectionStaysUsable() throws SQLException {
		Connection connection = DriverManager.getConnection(url, "admin", "password");
		Statement statement = connection.createStatement();
		SQLException e = assertThrows(SQLException.class, () -> statement.executeQuery("select * from no_such_table"));
		assertTrue(e.getMessage().toLowerCase().contains("no_such_table"), e.getMessage());
		// A second query on the same Statement after the error shows that neither the statement
		// nor the connection was left unusable.
		ResultSet rs = statement.executeQuery("select 41 + 1");
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		connection.close();
	}
}
