package org.cytevio.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

/** Secured connections (TLS), the three password methods and the version-2 handshake. */
class SecurityTest {

	@TempDir
	static Path dir;
	/**
	 * serverPem is the CA file that matches the TLS server's key; otherPem belongs to an unrelated
	 * pair, so trusting it makes the certificate check fail.
	 */
	private static String serverPem, otherPem;
	private static StandInServer tls, plain;
	/**
	 * Ports come from start() because every server is given port 0 and picks a free one.
	 */
	private static int tlsPort, plainPort;

	/** Makes a self-signed key pair with keytool in a PKCS12 store and exports its PEM certificate. */
	private static String keyPair(String name) throws Exception {
		// Uses the keytool of the JVM running the tests, so no tool on the PATH is needed.
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		String store = dir.resolve(name + ".p12").toString(), pem = dir.resolve(name + ".pem").toString();
		// CN=localhost matches the host that connect puts in its URL.
		run(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store, "-storepass", "secret");
		// -rfc writes the certificate as PEM text, the form the caCertFile option is given.
		run(keytool, "-exportcert", "-rfc", "-alias", name, "-keystore", store, "-storepass", "secret", "-file", pem);
		return pem;
	}

	private static void run(String... command) throws Exception {
		// Merging stderr into stdout and reading it all before waitFor keeps the child from
		// blocking on a full pipe, and puts its whole output in the failure message.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	@BeforeAll
	static void startServers() throws Exception {
		serverPem = keyPair("server");
		otherPem = keyPair("other");
		// Relies on keyPair("server") having already written server.p12 into the temp directory.
		tls = new StandInServer("--port", "0", "--keystore", dir.resolve("server.p12").toString(), "--storepass", "secret");
		tlsPort = tls.start();
		plain = new StandInServer("--port", "0");
		plainPort = plain.start();
	}

	@AfterAll
	static void stopServers() {
		tls.stop();
		plain.stop();
	}

	private static Connection connect(int port, String options, String password) throws SQLException {
		// options is appended to the path as ;key=value pairs; an empty string leaves the driver's
		// default level.
		return DriverManager.getConnection("jdbc:cytevio://localhost:" + port + "/system" + options, "admin", password);
	}

	private static void assertQueryRuns(Connection connection) throws SQLException {
		ResultSet rs = connection.createStatement().executeQuery("select 40 + 2");
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		// Closes the connection so that each check leaves no session open.
		connection.close();
	}

	@Test
	void onlySecuredWithACertificateThatDoesNotMatchFailsTheHandshake() {
		// 08001 is the standard SQL state for a connection that could not be made.
		SQLException e = assertThrows(SQLException.class, () -> connect(tlsPort, ";securityLevel=onlySecured;caCertFile=" + otherPem, "password"));
		assertEquals("08001", e.getSQLState());
		assertTrue(e.getMessage().contains("PKIX"), e.getMessage()); // the certificate check failed
	}

	@Test
	void preferredSecuredFallsBackToPlainWhenTheCertificateIsNotTrusted() throws SQLException {
		Connection connection = connect(tlsPort, ";securityLevel=preferredSecured;caCertFile=" + otherPem, "password");
		// With an untrusted certificate, preferredSecured must not fail; it connects again without
		// TLS.
		assertFalse(tls.lastSessionSecured());
		assertQueryRuns(connection);
	}

	/** Each level, and none at all (preferredUnsecured), against a stand-in with TLS and one without. */
	@ParameterizedTest
	@ValueSource(strings = { "onlyUnsecured", "preferredUnsecured", "preferredSecured", "onlySecured", "" })
	void eachLevelAgainstServersWithAndWithoutTls(String level) throws SQLException {
		// With no options, the assertion below expects the same plain session as
		// preferredUnsecured.
		String options = level.isEmpty() ? "" : ";securityLevel=" + level + ";caCertFile=" + serverPem;
		assertQueryRuns(connect(tlsPort, options, "password"));
		// Only "preferredSecured" and "onlySecured" end in "Secured" with a capital S.
		// "onlyUnsecured", "preferredUnsecured" and "" do not, so they expect a plain session.
		assertEquals(level.endsWith("Secured"), tls.lastSessionSecured(), level);
		if (level.equals("onlySecured")) {
			// The plain server offers no TLS, so only onlySecured refuses it; every other level,
			// preferredSecured included, connects plainly.
			SQLException e = assertThrows(SQLException.class, () -> connect(plainPort, options, "password"));
			assertTrue(e.getMessage().contains("does not offer secured connections"), e.getMessage());
		} else {
			assertQueryRuns(connect(plainPort, options, "password"));
			assertFalse(plain.lastSessionSecured(), level);
		}
	}

	/** The password has letters of two bytes, so its byte count differs from its length. */
	@ParameterizedTest
	@ValueSource(strings = { "password", "crypt", "md5" })
	void eachPasswordMethodAcceptsTheRightPasswordAndRefusesAWrongOne(String auth) throws Exception {
		// Each method gets its own server, because --auth and --password are fixed when the server
		// starts.
		StandInServer server = new StandInServer("--port", "0", "--auth", auth, "--password", "pässwörd");
		int port = server.start();
		try {
			assertQueryRuns(connect(port, "", "pässwörd"));
			SQLException e = assertThrows(SQLException.class, () -> connect(port, "", "passwort"));
			// A wrong password ends in the same 08001 state as a failed handshake, told apart by
			// the message.
			assertEquals("08001", e.getSQLState());
			assertTrue(e.getMessage().contains("password authentication failed"), e.getMessage());
		} finally {
			// The finally block stops the server even when an assertion fails, so it does not
			// outlive the test.
			server.stop();
		}
	}

	@Test
	void anOlderServerSpeakingProtocol2IsNegotiatedDownTo() throws Exception {
		// The driver must settle on protocol 2 by itself; a running query is the proof.
		StandInServer server = new StandInServer("--port", "0", "--protocol", "2");
		int port = server.start();
		try {
			assertQueryRuns(connect(port, "", "password"));
		} finally {
			server.stop();
		}
	}
}
