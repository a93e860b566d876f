/*
 * Starts a server on a free port with the databases system and other, registers a data source Shop
 * in Driver before the tests and removes it after them. The tests connect through DriverManager
 * with dsn lookups, URL properties and log settings. They then load the driver from a built jar in
 * its own class loader to check the data sources it reads from and saves to the nzjdbc.ini beside
 * that jar.
 */
package org.cytevio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.cytevio.datasource.NzDatasource;
import org.cytevio.sql.NzConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Data sources, the properties of the URL, and the connection log. */
class DataSourceTest {

	private static StandInServer server;
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		// Port "0" leaves the choice of port to the server; start returns the one in use.
		server = new StandInServer("--port", "0", "--databases", "system,other");
		port = server.start();
		NzDatasource ds = new NzDatasource("Shop");
		Driver.setDatasourceProperty(ds, "host", "localhost");
		Driver.setDatasourceProperty(ds, "port", String.valueOf(port));
		Driver.setDatasourceProperty(ds, "database", "other");
		Driver.setDatasourceProperty(ds, "user", "admin");
		Driver.setDatasourceProperty(ds, "password", "password");
		Driver.setDatasourceProperty(ds, "batchsize", "5");
		Driver.setDatasourceProperty(ds, "readonly", "true");
		Driver.addDatasource(ds);
	}

	@AfterAll
	static void stopServer() {
		// Looked up as "shop" though added as "Shop": the tests rely on data source names matching
		// in any case.
		Driver.removeDataSource(Driver.getDatasource("shop"));
		server.stop();
	}

	@Test
	void connectingThroughADataSource() throws SQLException {
		// The catalog, batch size and read-only flag all come from the data source here, since the
		// URL names only the data source.
		NzConnection c = (NzConnection) DriverManager.getConnection("jdbc:cytevio://dsn=shop");
		assertEquals("other", c.getCatalog());
		assertEquals(5, c.getDatasource().getBatchSize());
		assertTrue(c.isReadOnly());
		c.close();
		// host, port and database of the URL stay; the rest comes from the data source
		c = (NzConnection) DriverManager.getConnection("jdbc:cytevio://localhost:" + port + "/system?dsn=Shop");
		assertEquals("system", c.getCatalog());
		assertEquals(5, c.getDatasource().getBatchSize());
		c.close();
		// An unknown data source name must fail with SQLState IM002.
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:cytevio://dsn=none"));
		assertEquals("IM002", e.getSQLState());
		// user and password given to getConnection win over the data source's
		e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:cytevio://dsn=shop", "admin", "wrong"));
		assertEquals("08001", e.getSQLState());
	}

	@Test
	void urlPropertiesReachTheConnection(@TempDir Path dir) throws SQLException {
		// Properties come both after the database, separated by ';', and after '?', separated by
		// '&' or ';'. Names match in any case, so BATCHSIZE=7 becomes the statement fetch size.
		NzConnection c = (NzConnection) DriverManager.getConnection("jdbc:cytevio://localhost:" + port
				+ "/system;BATCHSIZE=7?loginTimeout=3&readonly=true;autocommit=false;securitylevel=onlyUnsecured;"
				+ "caCertFile=" + dir + "/ca.pem;description=test;logDirPath=" + dir, "admin", "password");
		NzDatasource ds = c.getDatasource();
		assertEquals(7, c.createStatement().getFetchSize());
		assertEquals(3, ds.getLoginTimeout());
		assertTrue(c.isReadOnly());
		assertFalse(c.getAutoCommit());
		assertEquals("onlyUnsecured", ds.getSecurityLevel());
		assertEquals(dir + "/ca.pem", ds.getCaCertificate());
		assertEquals("test", ds.getDescription());
		c.close();
		// No logLevel is given here, so logDirPath alone must not create a file.
		assertEquals(0, dir.toFile().list().length, "log level OFF writes no file");
	}

	/**
	 * Opens a connection with the given log properties, runs one query so the log has work to
	 * record, and returns the single file's text. Deleting the file lets the next call in the same
	 * directory again expect exactly one file.
	 */
	private static String log(Path dir, String properties) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:cytevio://localhost:" + port + "/system;" + properties
				+ ";logDirPath=" + dir, "admin", "password");
		c.createStatement().executeQuery("select 1").close();
		c.close();
		File[] files = dir.toFile().listFiles();
		assertEquals(1, files.length);
		String text = Files.readString(files[0].toPath());
		files[0].delete();
		return text;
	}

	@Test
	void theConnectionLogWritesWhatItsLevelAllows(@TempDir Path dir) throws Exception {
		String text = log(dir, "logLevel=DEBUG;loggerType=TEXT");
		assertTrue(text.startsWith("Operating System: "), text);
		// time stamp, thread, class, method and level in columns of 20, 10, 18, 20 and 8 characters
		assertTrue(Pattern.compile("(?m)^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d {3}\\[.{9}  NzConnection {8}open {18}\\[INFO\\] {4}Initializing Socket$")
				.matcher(text).find(), text);
		assertTrue(text.contains("[DEBUG]"));
		// DEBUG leaves out ENTRY lines, so entry_exit is the more detailed level; the next line
		// also shows that the level name is read in any case.
		assertFalse(text.contains("[ENTRY]"));
		assertTrue(log(dir, "loglevel=entry_exit").contains("[ENTRY]"));
		text = log(dir, "logLevel=INFO");
		assertTrue(text.contains("[INFO]") && !text.contains("[DEBUG]"));
		text = log(dir, "logLevel=INFO;loggerType=html");
		assertTrue(text.startsWith("<html>") && text.trim().endsWith("</html>"), text);
		// Equal split counts mean there are as many opening as closing table tags.
		assertEquals(text.split("<table").length, text.split("</table>").length, text);
		assertTrue(text.contains("<td>INFO</td>") && !text.contains("<td>DEBUG</td>"));
	}

	@Test
	void dataSourcesOfTheIniBesideTheJar(@TempDir Path dir) throws Exception {
		// The directory of compiled classes, found through Driver's code source, is copied into a
		// jar with '/'-separated entry names.
		Path classes = Path.of(Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path jar = dir.resolve("driver.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(file));
			}
		}
		Path ini = dir.resolve("nzjdbc.ini");
		Files.writeString(ini, "[one]\nhost=localhost\nport=" + port + "\ndatabase=system\nuser=admin\npassword=password\n");
		// With the platform class loader as parent, the jar's classes form a separate copy of the
		// driver with its own static data sources. Shop from this test is therefore not seen, and
		// the ini is looked for beside driver.jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, ClassLoader.getPlatformClassLoader())) {
			// Initializing the class runs its static setup, which the next line expects to have
			// read the ini.
			Class<?> driver = Class.forName("org.cytevio.Driver", true, loader);
			Class<?> datasource = loader.loadClass("org.cytevio.datasource.NzDatasource");
			assertArrayEquals(new String[] { "one" }, (String[]) driver.getMethod("getDatasourceNames").invoke(null));
			Connection c = ((java.sql.Driver) driver.getConstructor().newInstance()).connect("jdbc:cytevio://dsn=ONE", new Properties());
			assertFalse(c.isClosed());
			c.close();

			// The jar's NzDatasource is a different class from the test's, so it is built and
			// passed through reflection.
			Object two = datasource.getConstructor(String.class).newInstance("two");
			driver.getMethod("setDatasourceProperty", datasource, String.class, String.class).invoke(null, two, "HOST", "h2");
			Method add = driver.getMethod("addDatasource", datasource);
			add.invoke(null, two);
			// "One" clashes with "one" when case is ignored; reflection wraps the SQLException in
			// an InvocationTargetException.
			Object again = datasource.getConstructor(String.class).newInstance("One");
			assertTrue(assertThrows(InvocationTargetException.class, () -> add.invoke(null, again)).getCause() instanceof SQLException);
			Method remove = driver.getMethod("removeDatasource", String.class);
			remove.invoke(null, "one");
			assertTrue(assertThrows(InvocationTargetException.class, () -> remove.invoke(null, "one")).getCause() instanceof SQLException);
			driver.getMethod("save").invoke(null);
			assertTrue((Boolean) driver.getMethod("isPresent", String.class).invoke(null, "TWO"));
			// HOST was stored as host, so property keys are also read in any case.
			assertTrue(((String) driver.getMethod("toString", datasource).invoke(null, two)).contains("host=h2"));
		}
		// save rewrote the ini: only section two remains, with its host.
		String saved = Files.readString(ini);
		assertTrue(saved.startsWith("[two]\n") && saved.contains("\nhost=h2\n") && !saved.contains("[one]"), saved);
	}
}
