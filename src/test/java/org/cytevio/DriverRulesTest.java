/*
 * Checks driver rules that need no connection: how a URL is parsed into an NzDatasource, the SQL
 * states of rejected URLs, a store-and-reload round trip of the datasource ini file, and which
 * URLs the Driver accepts. Every URL case goes through parse. The ini case writes through one
 * NzDatasourceFactory and reads back through a fresh one, so only the file carries the data
 * between them.
 */
package org.cytevio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Properties;

import org.cytevio.datasource.NzDatasource;
import org.cytevio.datasource.NzDatasourceException;
import org.cytevio.datasource.NzDatasourceFactory;
import org.cytevio.internal.NzURL;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the driver that need no server. */
class DriverRulesTest {

	/**
	 * User and password come from the Properties, not the URL, so the user assertion in the first
	 * test rests on this. parse must run before getDatasource.
	 */
	private static NzDatasource parse(String url) throws SQLException {
		Properties info = new Properties();
		info.setProperty("user", "admin");
		info.setProperty("password", "password");
		NzURL nzURL = new NzURL(url, info);
		nzURL.parse();
		return nzURL.getDatasource();
	}

	@Test
	void urlGivesHostPortDatabaseAndProperties() throws SQLException {
		// Properties follow the database after ';' or '?' and are separated by ';' or '&'. Keys
		// match regardless of case (batchsize, LOGLEVEL). Values are normalized: the log level to
		// upper case, the security level to its mixed-case form.
		NzDatasource ds = parse("jdbc:cytevio://db.example:5481/sales;batchsize=10?LOGLEVEL=debug&securityLevel=ONLYSECURED;readonly=true");
		assertEquals("db.example", ds.getHost());
		assertEquals(5481, ds.getPort());
		assertEquals("sales", ds.getDatabase());
		assertEquals(10, ds.getBatchSize());
		assertEquals("DEBUG", ds.getLogLevel());
		assertEquals("onlySecured", ds.getSecurityLevel());
		assertTrue(ds.isReadOnly());
		assertEquals("admin", ds.getUser());
	}

	@Test
	void badUrlsFail() {
		// A wrong subprotocol or a non-numeric port gives 08001, and a dsn= name with no entry
		// gives IM002. Bad property values need only throw; their SQL state is not checked.
		assertEquals("08001", assertThrows(SQLException.class, () -> parse("jdbc:other://h:1/d")).getSQLState());
		assertEquals("08001", assertThrows(SQLException.class, () -> parse("jdbc:cytevio://h:port/d")).getSQLState());
		assertEquals("IM002", assertThrows(SQLException.class, () -> parse("jdbc:cytevio://dsn=nosuchname")).getSQLState());
		assertThrows(SQLException.class, () -> parse("jdbc:cytevio://h:1/d;batchSize=many"));
		assertThrows(SQLException.class, () -> parse("jdbc:cytevio://h:1/d;loglevel=LOUD"));
		assertThrows(SQLException.class, () -> parse("jdbc:cytevio://h:1/d;readonly=yes"));
	}

	@Test
	void iniRoundTripKeepsEveryProperty(@TempDir Path dir) throws Exception {
		// The temporary directory is empty, so load must accept a path with no file yet and keep
		// it as the place store writes to, as the final isFile check shows.
		String path = dir.resolve("nzjdbc.ini").toString();
		NzDatasourceFactory factory = new NzDatasourceFactory();
		factory.load(path);
		NzDatasource ds = new NzDatasource("One");
		// Values holding '=' and spaces check that writing and reading keep a value whole.
		String[][] properties = { { "description", "a=b c" }, { "host", "h" }, { "port", "1234" }, { "database", "d" },
				{ "user", "u" }, { "password", "p=w" }, { "batchSize", "7" }, { "loginTimeout", "3" },
				{ "logLevel", "INFO" }, { "loggerType", "HTML" }, { "logDirPath", "/var/log" }, { "readonly", "true" },
				{ "autocommit", "false" }, { "securityLevel", "preferredSecured" }, { "caCertFile", "/c.pem" } };
		for (String[] p : properties) {
			// Keys are upper-cased here, so setDatasourceProperty must match property names
			// without regard to case.
			factory.setDatasourceProperty(ds, p[0].toUpperCase(), p[1]);
		}
		factory.addDatasource(ds);
		factory.addDatasource(new NzDatasource("two"));
		// Datasource names are unique regardless of case, so "ONE" clashes with "One". The stored
		// name still keeps its own case, as the reread names show.
		assertThrows(NzDatasourceException.class, () -> factory.addDatasource(new NzDatasource("ONE")));
		factory.store();

		NzDatasourceFactory reread = new NzDatasourceFactory();
		reread.load(path);
		assertArrayEquals(new String[] { "One", "two" }, reread.getDatasourceNames());
		NzDatasource back = reread.getDataSource("one");
		// Comparing the toString forms of both factories checks every property at once; the
		// password, which contains '=', is also checked on its own.
		assertEquals(factory.toString(ds), reread.toString(back));
		assertEquals("p=w", back.getPassword());
		// Removal also ignores case, and removing a name that is already gone throws SQLException.
		reread.removeDatasource("TWO");
		assertThrows(SQLException.class, () -> reread.removeDatasource("two"));
		// A factory that never loaded a path has nowhere to store to and throws.
		assertThrows(NzDatasourceException.class, () -> new NzDatasourceFactory().store());
		assertTrue(new File(path).isFile());
	}

	@Test
	void driverAcceptsOnlyItsUrls() throws SQLException {
		Driver driver = new Driver();
		assertTrue(driver.acceptsURL("jdbc:cytevio://localhost:5480/system"));
		assertFalse(driver.acceptsURL("jdbc:postgresql://localhost/x"));
	}
}
