package org.cytevio.ui.cli;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cytevio.ui.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * The command line as a user runs it: the packaged jar, copied alone into a directory where it
 * keeps its nzjdbc.ini, with the answers on standard input. The --conf tests run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandLineIT {

	@TempDir
	static Path dir;
	/**
	 * The copy of the jar under test, inside dir.
	 */
	private static Path jar;
	private static StandInServer server;
	/**
	 * Kept as a string, since it is only passed as an argument or concatenated into input.
	 */
	private static String port;

	/**
	 * The exit status and everything the child printed to stdout and stderr together; record
	 * equality lets a test compare both at once.
	 */
	private record Run(int status, String output) {
	}

	@BeforeAll
	static void setUp() throws Exception {
		server = new StandInServer("--port", "0");
		port = String.valueOf(server.start());
		// the packaged jar, which failsafe puts on the class path in place of target/classes
		jar = Files.copy(Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				dir.resolve("cytevio.jar"));
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	private static Run run(String input, String... args) throws Exception {
		// Uses the java of the JVM running the tests.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java")
				.toString(), "-jar", jar.toString()));
		command.addAll(List.of(args));
		return run(input, command);
	}

	private static Run run(String input, List<String> command) throws Exception {
		// Output goes to a file, not a pipe, so the child never blocks on a full buffer while the
		// test writes input and waits.
		Path output = Files.createTempFile(dir, "out", ".txt");
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(output.toFile()).start();
		// All input is written before waiting, then the stream is closed, so a prompt that reads
		// past it sees end of input.
		process.getOutputStream().write(input.getBytes());
		process.getOutputStream().close();
		// The 60-second limit turns a child stuck waiting on a prompt into a failure instead of a
		// hang.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail("still running");
		}
		// exitValue is read only after waitFor has confirmed that the process ended.
		return new Run(process.exitValue(), Files.readString(output));
	}

	private static String test(String input, String... options) throws Exception {
		// Gives every connection option except the password, so tests add only what they vary.
		List<String> args = new ArrayList<>(List.of("--test", "-h", "localhost", "-p", port, "-db", "system", "-u", "admin"));
		args.addAll(List.of(options));
		return run(input, args.toArray(new String[0])).output();
	}

	@Test
	void testConnectionPrintsTheVersions() throws Exception {
		String out = test("\n\n", "-pw", "password");
		// The two empty lines answer the security level and certificate prompts, which take the
		// defaults shown.
		assertTrue(out.contains("Security Level(preferredUnsecured): Certificate File: \nSuccess\n"), out);
		assertTrue(out.matches("(?s).*NPS Product Version: \\S+.*"), out);
		assertTrue(out.contains("Cytevio JDBC Driver Version: 1.0.0"), out);
		// With -pw given, no password prompt appears.
		assertFalse(out.contains("Password"), out);
	}

	@Test
	void testConnectionPromptsOnlyForWhatIsNotGiven() throws Exception {
		// Empty input is enough because -s and -f answer the last two prompts; -f with "" still
		// counts as given.
		String out = test("", "-pw", "password", "-s", "onlyUnsecured", "-f", "");
		assertTrue(out.startsWith("\nSuccess\n"), out);
		// The lines answer Host and Port, then Database and User empty (taking the bracketed
		// defaults), then an empty Password, which is refused and asked again. After that come
		// password and empty answers for security level and certificate file.
		out = run("localhost\n" + port + "\n\n\n\npassword\n\n\n", "-t").output();
		assertTrue(out.startsWith("Host(localhost): Port(5480): Database(system): User(admin): Password: "
				+ "Error: Password not specified.\nPassword: Security Level"), out);
		assertTrue(out.contains("Success"), out);
		// with no input left, an unanswerable prompt ends the program
		Run run = run("", "-t", "-h", "localhost", "-p", port);
		// Status 1 marks the unanswered prompt as a failure.
		assertEquals(1, run.status());
		assertTrue(run.output().endsWith("Error: The input ended with no answer to 'Password'.\n"), run.output());
	}

	@Test
	void testConnectionErrors() throws Exception {
		Run run = run("\n\n", "-t", "-h", "localhost", "-p", port, "-db", "system", "-u", "admin", "-pw", "wrong");
		// A wrong password reaches the server and comes back as its authentication message, with
		// status 1.
		assertTrue(run.status() == 1 && run.output().contains("Error: password authentication failed"), run.output());
		// -h as the last argument has no value.
		assertEquals(new Run(1, "Error: Host name not specified\n"), run("", "-t", "-h"));
		// -h followed straight by another option also counts as having no value.
		assertEquals(new Run(1, "Error: Host name not specified\n"), run("", "-t", "-h", "-p", port));
		assertEquals(new Run(1, "Error: Invalid option '-x'.\n"), run("", "-t", "-x"));
		// A bare value with no option before it is refused without being named.
		assertEquals(new Run(1, "Error: Invalid option\n"), run("", "-t", "localhost"));
	}

	@Test
	void usage() throws Exception {
		// --help exits 0. An unknown option prints the same usage, then an error, and exits 1.
		Run run = run("", "--help");
		assertEquals(0, run.status());
		assertTrue(run.output().contains("[-t | --test] [option] [value]") && run.output().contains("[-c | --conf] [option] [value]"));
		run = run("", "--what");
		assertEquals(1, run.status());
		assertTrue(run.output().contains("[-t | --test]") && run.output().endsWith("Error: Invalid option '--what'.\n"));
	}

	@Test
	@Order(1)
	void confAdd() throws Exception {
		// Description, Batch Size, Login Timeout, Log Level, User, Password, Database, Host, Port,
		// Read Only, Auto Commit, Security Level, Certificate File
		String out = run("first one\n.\n\n\nadmin\npassword\nsystem\nlocalhost\n" + port + "\n\n\n\n\n", "--conf", "--add", "--dsn", "one").output();
		// The bracketed values are defaults shown at the prompt.
		assertTrue(out.contains("Description: Batch Size[256]: Login Timeout[0]: Log Level[OFF]: User: "), out);
		assertTrue(out.endsWith("Data source added successfully.\n"), out);
		// The ini keeps a fixed key order (host, port, database, user, password, batchSize), not
		// the order of the prompts.
		String ini = Files.readString(dir.resolve("nzjdbc.ini"));
		assertTrue(ini.startsWith("[one]\ndescription=first one\nhost=localhost\nport=" + port + "\ndatabase=system\n"
				+ "user=admin\npassword=password\nbatchSize=256\n"), ini);
	}

	@Test
	@Order(2)
	void confListAndInfo() throws Exception {
		String out = run("", "--conf", "--list").output();
		// Listing masks the password as ****.
		assertTrue(out.contains("Total Number Of Datasources present:1\n\n[one]\nDescription=first one\n"), out);
		assertTrue(out.contains("User=admin\nPassword=****\nDatabase=system\n"), out);
		// -c is the short form of --conf.
		out = run("", "-c", "--info", "--dsn", "one").output();
		assertTrue(out.contains("[one]\nDescription=first one\nBatch Size=256\n"), out);
		assertTrue(out.contains("Host=localhost\nPort=" + port + "\n") && out.contains("\nPassword=****\n"), out);
	}

	@Test
	@Order(3)
	void confEdit() throws Exception {
		// 10 is typed as Batch Size; every other empty answer keeps the current value shown in
		// parentheses.
		String out = run("changed\n10\n\n\n\n\n\n\n\n\n\n\n\n", "--conf", "--edit", "--dsn", "one").output();
		assertTrue(out.contains("Description(first one): Batch Size[256](256): Login Timeout[0](0): "), out);
		assertTrue(out.endsWith("Data source modified successfully.\n"), out);
		String ini = Files.readString(dir.resolve("nzjdbc.ini"));
		// The password and the other fields survive the edit untouched.
		assertTrue(ini.contains("description=changed\nhost=localhost\n") && ini.contains("password=password\nbatchSize=10\n"), ini);
	}

	@Test
	@Order(4)
	void confDataSourceIsTheOneDsnConnectsThrough() throws Exception {
		// A one-class source program that loads the driver, connects by data source name alone and
		// prints the catalog. The driver in the jar must find nzjdbc.ini in the working directory
		// or beside itself.
		Path probe = Files.writeString(dir.resolve("Probe.java"), "public class Probe { public static void main(String[] a)"
				+ " throws Exception { Class.forName(\"org.cytevio.Driver\"); System.out.println(java.sql.DriverManager"
				+ ".getConnection(\"jdbc:cytevio://dsn=one\").getCatalog()); } }");
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// java runs the .java file directly as a single-file source program, with the jar on the
		// class path.
		Run run = run("", List.of(java, "-cp", jar.toString(), probe.toString()));
		// The catalog system can only come from the stored data source, since the URL names no
		// database.
		assertEquals(new Run(0, "system\n"), run);
	}

	@Test
	@Order(5)
	void confErrors() throws Exception {
		// Adding a name that exists reports it and asks for another Data Source, which the empty
		// input leaves unanswered.
		String out = run("", "-c", "--add", "--dsn", "one").output();
		assertTrue(out.contains("Error: Datasource already exists: one\nData Source: "), out);
		out = run("", "-c", "--info", "--dsn", "none").output();
		assertTrue(out.contains("Error: Datasource does not exist.\nData Source: "), out);
		// The expected text is exactly what the program prints, with the option names joined
		// without spaces.
		assertEquals(new Run(1, "Error: The optionsadd, delete, editare mutually exclusive.\n"),
				run("", "-c", "--add", "--delete", "--dsn", "one"));
		// Deleting an unknown name prints the heading, then fails with status 1.
		assertEquals(new Run(1, "\n== Configure Datasource: delete ==\n\nError: Datasource does not exist.\n"),
				run("", "-c", "--delete", "--dsn", "none"));
	}

	@Test
	@Order(6)
	void confDelete() throws Exception {
		// "maybe" is neither y nor n, so the question is asked again; n keeps the data source.
		String out = run("maybe\nn\n", "--conf", "--delete", "--dsn", "one").output();
		assertTrue(out.contains("Are you sure you want to delete ? (y/n): Are you sure you want to delete ? (y/n): "), out);
		assertTrue(Files.readString(dir.resolve("nzjdbc.ini")).contains("[one]"));
		// Without --dsn the name is prompted for, and an empty first answer is asked again.
		out = run("\none\nn\n", "--conf", "--delete").output();
		assertTrue(out.contains("Data Source: Data Source: \nAre you sure"), out);
		// y confirms; removing the only data source leaves the ini empty.
		out = run("y\n", "--conf", "--delete", "--dsn", "one").output();
		assertTrue(out.endsWith("Data source removed successfully.\n"), out);
		assertEquals("", Files.readString(dir.resolve("nzjdbc.ini")));
	}
}
