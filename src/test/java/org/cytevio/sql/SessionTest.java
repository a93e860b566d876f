package org.cytevio.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Transactions and the session of a connection: auto-commit, isolation, read only, catalog, metadata, close. */
class SessionTest {

	/**
	 * The message the driver gives for commit or rollback while auto-commit is on.
	 */
	private static final String AUTOCOMMIT_MODE = "Commit and rollback are not allowed in auto-commit mode.";
	private static StandInServer server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		server = new StandInServer("--port", "0", "--databases", "system,other");
		// The URL is built from the port start() returns, since port 0 lets the server choose.
		url = "jdbc:cytevio://localhost:" + server.start() + "/system";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	private static Connection connect(String properties) throws SQLException {
		// properties is appended to the URL path, for example ";readonly=true".
		return DriverManager.getConnection(url + properties, "admin", "password");
	}

	private static int count(Connection connection, String table) throws SQLException {
		// table is concatenated into the SQL, so only the fixed names these tests pass are
		// expected.
		ResultSet rs = connection.createStatement().executeQuery("select count(*) from " + table);
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	@Test
	void rollbackUndoesCommitKeepsAndAutoCommitOnCommits() throws SQLException {
		Connection connection = connect("");
		// A second session that sees only committed rows.
		Connection other = connect("");
		Statement statement = connection.createStatement();
		statement.execute("create table tx (a int)");
		// New connections start in auto-commit mode, where both commit and rollback throw.
		assertEquals(AUTOCOMMIT_MODE, assertThrows(SQLException.class, connection::commit).getMessage());
		assertEquals(AUTOCOMMIT_MODE, assertThrows(SQLException.class, connection::rollback).getMessage());

		connection.setAutoCommit(false);
		statement.execute("insert into tx values (1)");
		connection.rollback();
		// Row 1 was rolled back, so the table is empty again.
		assertEquals(0, count(connection, "tx"));
		statement.execute("insert into tx values (2)");
		// Row 2 is not committed yet, so the other session still counts 0.
		assertEquals(0, count(other, "tx"));
		connection.commit();
		assertEquals(1, count(other, "tx"));

		statement.execute("insert into tx values (3)");
		// Row 3 is pending, so other still counts only row 2.
		assertEquals(1, count(other, "tx"));
		// Turning auto-commit back on commits the open transaction, which brings other's count to
		// 2.
		connection.setAutoCommit(true);
		assertEquals(2, count(other, "tx"));
		connection.close();

		// The autocommit URL property starts the connection with auto-commit already off, so
		// rollback is allowed at once.
		Connection started = connect(";autocommit=false");
		assertFalse(started.getAutoCommit());
		started.createStatement().execute("insert into tx values (4)");
		started.rollback();
		// Row 4 was rolled back, so other still sees rows 2 and 3.
		assertEquals(2, count(other, "tx"));
		started.close();
		other.close();
	}

	@Test
	void isolationLevelIsSetAndReadBack() throws SQLException {
		Connection connection = connect("");
		connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
		connection.setAutoCommit(false);
		// The level survives the switch out of auto-commit.
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
		connection.commit();
		connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());
		// REPEATABLE_READ is refused, and the message shows its JDBC constant value, 4.
		SQLException e = assertThrows(SQLException.class,
				() -> connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ));
		assertEquals("Transaction isolation level 4 is not supported.", e.getMessage());
		connection.close();
	}

	@Test
	void readOnlyRefusesWritesAndAllowsReads() throws SQLException {
		Connection connection = connect("");
		Statement statement = connection.createStatement();
		statement.execute("create table ro (a int)");
		connection.setReadOnly(true);
		assertTrue(connection.isReadOnly());
		// The insert is refused; the count then confirms that nothing was written.
		SQLException e = assertThrows(SQLException.class, () -> statement.executeUpdate("insert into ro values (1)"));
		assertEquals("cannot execute INSERT in a read-only session", e.getMessage());
		assertEquals(0, count(connection, "ro"));
		connection.setReadOnly(false);
		assertEquals(1, statement.executeUpdate("insert into ro values (1)"));
		connection.close();

		// The readonly URL property opens the session read-only from the start.
		Connection started = connect(";readonly=true");
		assertTrue(started.isReadOnly());
		assertThrows(SQLException.class, () -> started.createStatement().executeUpdate("insert into ro values (2)"));
		// Only the row inserted before read-only was turned off exists.
		assertEquals(1, count(started, "ro"));
		started.close();
	}

	@Test
	void setCatalogMovesToAnotherDatabase() throws SQLException {
		Connection connection = connect("");
		connection.createStatement().execute("create table only_in_system (a int)");
		connection.setCatalog("other");
		assertEquals("other", connection.getCatalog());
		// Tables belong to one database, so a table made in system is not seen after the switch.
		assertThrows(SQLException.class, () -> count(connection, "only_in_system"));
		connection.createStatement().execute("create table only_in_other (a int)");
		// An unknown database does not throw here; the catalog stays on other, and the session
		// keeps working below.
		connection.setCatalog("nosuchdb");
		assertEquals("other", connection.getCatalog());
		assertEquals(0, count(connection, "only_in_other"));
		connection.close();
	}

	@Test
	void metadataDescribesServerDriverAndConnection() throws SQLException {
		Connection connection = connect("");
		// The server's own version() text, which the metadata must repeat word for word.
		ResultSet rs = connection.createStatement().executeQuery("select version()");
		assertTrue(rs.next());
		String version = rs.getString(1);
		DatabaseMetaData md = connection.getMetaData();
		assertEquals(version, md.getDatabaseProductVersion());
		// Takes the second space-separated word as a dotted number: "X 1.2.3" gives major 1 and
		// minor 2.
		String[] number = version.split(" ")[1].split("\\.");
		assertEquals(Integer.parseInt(number[0]), md.getDatabaseMajorVersion());
		assertEquals(Integer.parseInt(number[1]), md.getDatabaseMinorVersion());
		connection.close();
	}

	@Test
	void closedConnectionRefusesStatements() throws SQLException {
		Connection connection = connect("");
		Statement statement = connection.createStatement();
		// A statement made before close must be refused as well.
		connection.close();
		assertTrue(connection.isClosed());
		// 08003 is the standard SQL state for a connection that does not exist.
		assertEquals("08003", assertThrows(SQLException.class, () -> statement.executeQuery("select 1")).getSQLState());
	}
}
