/*
 * Tests remote external-table work, where the driver itself reads or writes a local file for an
 * INSERT ... SELECT FROM EXTERNAL or a CREATE EXTERNAL TABLE using REMOTESOURCE 'JDBC'. It also
 * covers bulk-mode batches and cancelling a running load. One StandInServer on a free port serves
 * every test; it is started once before all of them and stopped once after. Each test opens its
 * own connection and uses its own table name, because tables persist on the shared server. Refused
 * rows and messages land in files named table.database.nzbad and .nzlog under LOGDIR, and the
 * tests read these back.
 */
package org.cytevio.externaltable;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.cytevio.sql.NzConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.ExternalTables;
import standin.StandInServer;

/** Remote loads and unloads of external tables, and bulk loads of a batch, against the stand-in server. */
class ExternalTableTest {

	private static StandInServer server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the server take any free port; start returns the port actually bound, which
		// goes into the URL.
		server = new StandInServer("--port", "0");
		url = "jdbc:cytevio://localhost:" + server.start() + "/system";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(url, "admin", "password");
	}

	/** Creates the table (id int not null, name, n) and loads the lines from dir/in.csv, logs under dir. */
	private static int load(Statement st, String table, Path dir, String options, String... lines) throws Exception {
		// id is NOT NULL, so an empty first field gives a refused row. in.csv is rewritten on each
		// call with one line per argument, each ending in a newline. options is spliced in right
		// after LOGDIR, so it must begin with a space.
		st.executeUpdate("create table " + table + " (id int not null, name varchar(10), n int)");
		Path in = Files.write(dir.resolve("in.csv"), List.of(lines));
		// The update count is taken as the number of rows loaded.
		return st.executeUpdate("INSERT INTO " + table + " SELECT * FROM EXTERNAL '" + in
				+ "' USING (REMOTESOURCE 'JDBC' DELIMITER ',' LOGDIR '" + dir + "'" + options + ")");
	}

	/**
	 * Rows are joined by '|' and columns by a space. An SQL NULL shows as "null", because
	 * StringJoiner.add writes "null" for a null value. An empty result gives "".
	 */
	private static String rows(Statement st, String sql) throws SQLException {
		StringJoiner all = new StringJoiner("|");
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringJoiner row = new StringJoiner(" ");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				all.add(row.toString());
			}
		}
		return all.toString();
	}

	@Test
	void loadSendsEveryRowOfTheLocalFile(@TempDir Path dir) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			assertEquals(3, load(st, "t1", dir, "", "1,Ann,10", "2,Bo,20", "3,Cy,30"));
			assertEquals("1 Ann 10|2 Bo 20|3 Cy 30", rows(st, "select * from t1 order by id"));
		}
	}

	@Test
	void badRowWithinMaxErrorsGoesToTheLogsAndTheGoodRowsLoad(@TempDir Path dir) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			assertEquals(2, load(st, "t2", dir, " MAXERRORS 1", "1,Ann,10", "2,Bo", "3,Cy,30"));
			assertEquals("1|3", rows(st, "select id from t2 order by id"));
			assertEquals("2,Bo\n", Files.readString(dir.resolve("t2.system.nzbad")));
			String log = Files.readString(dir.resolve("t2.system.nzlog"));
			assertTrue(log.contains("line 2: expected 3 fields, found 2"), log);
		}
	}

	@Test
	void moreBadRowsThanMaxErrorsFailWithTheServersMessageAndLoadNothing(@TempDir Path dir) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			// No MAXERRORS: the first refused row (a NULL for a NOT NULL column) is one too many.
			SQLException e = assertThrows(SQLException.class, () -> load(st, "t3", dir, "", "1,Ann,10", ",Bo,20", "3,Cy,30"));
			// Going past the limit aborts the whole load. The .nzbad file is still written, but
			// the table stays empty.
			assertTrue(e.getMessage().contains("more than MAXERRORS 0"), e.getMessage());
			assertEquals(",Bo,20\n", Files.readString(dir.resolve("t3.system.nzbad")));
			assertTrue(Files.readString(dir.resolve("t3.system.nzlog")).contains("line 2: NULL not allowed"));
			assertEquals("0", rows(st, "select count(*) from t3"));
		}
	}

	@Test
	void missingLocalFileFailsNamingItAndTheConnectionGoesOn(@TempDir Path dir) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.executeUpdate("create table t4 (id int)");
			Path missing = dir.resolve("missing.csv");
			// The missing file fails only this statement. The query after it, on the same
			// Statement, shows the connection still works.
			SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate(
					"INSERT INTO t4 SELECT * FROM EXTERNAL '" + missing + "' USING (REMOTESOURCE 'JDBC')"));
			assertTrue(e.getMessage().contains(missing.toString()), e.getMessage());
			assertEquals("0", rows(st, "select count(*) from t4"));
		}
	}

	@Test
	void unloadWritesEveryRowToTheLocalFileWithNullsAsTheNullValue(@TempDir Path dir) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.executeUpdate("create table t5 (id int, name varchar(10))");
			st.executeUpdate("insert into t5 values (1, 'Ann'), (2, null)");
			Path out = dir.resolve("out.csv");
			// NULLVALUE sets the text written for an SQL NULL. ORDER BY fixes the line order, so
			// the exact file text can be compared.
			st.executeUpdate("CREATE EXTERNAL TABLE '" + out
					+ "' USING (REMOTESOURCE 'JDBC' DELIMITER ',' NULLVALUE 'NULL') AS SELECT * FROM t5 ORDER BY id");
			assertEquals("1,Ann\n2,NULL\n", Files.readString(out));
		}
	}

	@Test
	void bulkModeSendsTheBatchThroughOneRemoteLoad(@TempDir Path dir) throws Exception {
		// logDirPath is set on the URL so that any files the bulk load writes go to the temporary
		// directory.
		try (Connection c = DriverManager.getConnection(url + "?logDirPath=" + dir, "admin", "password");
				Statement st = c.createStatement()) {
			st.executeUpdate("create table t6 (id int, name varchar(10))");
			((NzConnection) c).setBulkLoad(true);
			PreparedStatement ps = c.prepareStatement("insert into t6 values (?, ?)");
			ps.setInt(1, 1);
			// A quote in one value and a NULL in the next row check that the batched values reach
			// the table unchanged.
			ps.setString(2, "O'Ann");
			ps.addBatch();
			ps.setInt(1, 2);
			ps.setNull(2, Types.VARCHAR);
			ps.addBatch();
			// The server's remote-load count is taken just before executeBatch. Exactly one more
			// afterwards shows both rows went in one load, while each row still reports a count of
			// 1.
			int loads = ExternalTables.remoteLoads(server);
			assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
			assertEquals(loads + 1, ExternalTables.remoteLoads(server));
			assertEquals("1 O'Ann|2 null", rows(st, "select * from t6 order by id"));
			// A refused row aborts the load (MAXERRORS 0): executeBatch fails.
			ps.setString(1, "x");
			ps.setString(2, "Bo");
			ps.addBatch();
			assertThrows(BatchUpdateException.class, ps::executeBatch);
			// The two rows of the earlier batch remain; only the failing batch adds nothing.
			assertEquals("2", rows(st, "select count(*) from t6"));
		}
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void cancelDuringALoadStopsTheLoaderAndTheConnectionGoesOn(@TempDir Path dir) throws Exception {
		// A named pipe keeps the loader blocked in a read. Where mkfifo cannot run, assumeTrue
		// skips the test instead of failing it.
		Path pipe = dir.resolve("pipe");
		assumeTrue(new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor() == 0);
		// One thread runs the blocking load and the other runs the cancel, which leaves the test
		// thread free to feed the pipe.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.executeUpdate("create table t7 (id int)");
			Future<Integer> load = pool.submit(() -> st.executeUpdate("INSERT INTO t7 SELECT * FROM EXTERNAL '" + pipe
					+ "' USING (REMOTESOURCE 'JDBC' LOGDIR '" + dir + "')"));
			// The pipe is never closed: the load ends only because the loader stops.
			try (OutputStream w = new FileOutputStream(pipe.toFile())) {
				// Opening a FIFO for writing waits until the loader opens it for reading. The spin
				// on the connection's loading flag then ensures the cancel arrives while the load
				// is in progress.
				while (!((NzConnection) c).loading) {
					Thread.sleep(1);
				}
				// cancel is submitted to the pool so that the test thread can keep writing rows
				// until it returns.
				Future<?> cancel = pool.submit(() -> {
					st.cancel();
					return null;
				});
				// Rows wake the loader out of its read, so that it sees the stop.
				for (int i = 1; !cancel.isDone(); i++) {
					// Numbered lines keep arriving until cancel completes. Each write is flushed
					// so that the loader's read returns.
					try {
						w.write((i + "\n").getBytes());
						w.flush();
					} catch (IOException closedByTheLoader) {
						// the loader has stopped
					}
					Thread.sleep(5);
				}
				cancel.get();
				// How many rows arrived before the stop varies, so the test checks only that the
				// table holds the count executeUpdate returned. It reads that count through a new
				// Statement on the same connection.
				int n = load.get(10, TimeUnit.SECONDS);
				assertEquals(String.valueOf(n), rows(c.createStatement(), "select count(*) from t7"));
			}
		} finally {
			// shutdownNow interrupts any task still waiting if an assertion failed before the
			// futures finished.
			pool.shutdownNow();
		}
	}
}
