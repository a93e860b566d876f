/*
 * Runs the command-line connection test. It reads option and value pairs from the parameters, then
 * prompts for any host, port, database, user, password, security level or certificate file still
 * unset. It then opens a JDBC connection and prints the server and driver versions. Parsing uses
 * the shared option field as a small state machine: an option argument stores its code there, and
 * the next non-option argument is written to the matching field and sets option back to -1.
 * Prompts run only after every argument is consumed, and the connection test runs only after all
 * values are settled.
 */
package org.cytevio.ui.cli;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.cytevio.ui.Main;
import org.cytevio.util.NzSecurityLevel;

public class TestConnectionCommand extends Command {
	String host, port, database;

	String user, password;

	String securityLevel;

	String caCertFile;

	public TestConnectionCommand() {
		super("Test Connection");
	}

	final byte OPTION_HOST = 1;

	final byte OPTION_PORT = 2;

	final byte OPTION_DATABASE = 3;

	final byte OPTION_USER = 4;

	final byte OPTION_PASSWORD = 5;

	final byte OPTION_SECURITY_LEVEL = 6;

	final byte OPTION_CA_CERT_FILE = 7;

	private static final byte TOTAL_OPTIONS = 7;

	/**
	 * Option code still waiting for its value, or -1 when none is pending; start and checkForError
	 * both read it.
	 */
	byte option = -1;

	public void start() {
		int length = numberOfParameters();
		for (int i = 0; i < length; i++) {
			String argument = getOption(i);
			// Any argument that begins with a dash is read as an option name, so a value that
			// begins with a dash is taken as an option too.
			if (argument.startsWith("-")) {
				// An option that arrives while the previous one still lacks its value is an error;
				// for example "-h -p" reports a missing host name.
				checkForError();
				if (argument.equals("--host") || argument.equals("-h"))
					this.option = OPTION_HOST;
				else if (argument.equals("--port") || argument.equals("-p"))
					this.option = OPTION_PORT;
				else if (argument.equals("--database") || argument.equals("-db"))
					this.option = OPTION_DATABASE;
				else if (argument.equals("--user") || argument.equals("-u"))
					this.option = OPTION_USER;
				else if (argument.equals("--password") || argument.equals("-pw"))
					this.option = OPTION_PASSWORD;
				else if (argument.equals("--securitylevel") || argument.equals("-s"))
					this.option = OPTION_SECURITY_LEVEL;
				else if (argument.equals("--cacertfile") || argument.equals("-f"))
					this.option = OPTION_CA_CERT_FILE;
				else if (argument.equals("--help")) {
					help();
					Main.exit();
				} else {
					Main.exit("Invalid option '" + argument + "'.");
				}
			} else {
				// A value with no pending option (option == -1) falls to the default branch and is
				// rejected, for example a bare "localhost" given as the first argument.
				switch (this.option) {
				case OPTION_HOST:
					host = argument;
					break;
				case OPTION_PORT:
					port = argument;
					break;
				case OPTION_DATABASE:
					database = argument;
					break;
				case OPTION_USER:
					user = argument;
					break;
				case OPTION_PASSWORD:
					password = argument;
					break;
				case OPTION_SECURITY_LEVEL:
					securityLevel = argument;
					break;
				case OPTION_CA_CERT_FILE:
					caCertFile = argument;
					break;
				default:
					Main.exit("Invalid option");
				}
				// Resetting here makes each option take exactly one value; a second value in a row
				// hits the default branch.
				this.option = -1;
			}
		}
		// Catches a trailing option with no value, such as arguments that end in "--port".
		checkForError();
		// A missing or blank host prompts the user; pressing ENTER gives an empty string, which
		// the next line turns into localhost.
		host = (host == null || host.trim().length() == 0) ? getValue(
				"Host(localhost)").trim() : host;
		host = (host.length() == 0) ? "localhost" : host;
		// Repeats until the port parses as an int. A failed parse sets port back to null so the
		// user is asked again: "abc" prints an error and re-prompts, while ENTER gives 5480. A
		// port passed as an argument skips this loop.
		while (port == null) {
			port = (port == null || port.trim().length() == 0) ? getValue(
					"Port(5480)").trim() : port;
			port = (port.length() == 0) ? "5480" : port;
			try {
				port = (port.length() == 0) ? "5480" : port;
				Integer.parseInt(port);
			} catch (NumberFormatException e) {
				port = null;
				printError("Invalid value for Port.");
			}
		}
		database = (database == null || database.trim().length() == 0) ? getValue(
				"Database(system)").trim()
				: database;
		database = (database.length() == 0) ? "system" : database;
		user = (user == null || user.trim().length() == 0) ? getValue(
				"User(admin)").trim() : user;
		user = (user.length() == 0) ? "admin" : user;
		// Keeps calling getPassword until the password is non-blank; a non-blank password passed
		// as an argument is used as it is.
		while ((password = (password != null && password.trim().length() > 0) ? password
				: getPassword()).trim().length() == 0) {
			printError("Password not specified.");
		}
		// Only a null security level prompts. The prompt shows NzSecurityLevel.getDefault(), but a
		// blank answer stores an empty string rather than that default.
		String secLevel = (securityLevel != null) ? securityLevel : getValue("Security Level("
				+ NzSecurityLevel.getDefault() + ")");
		securityLevel = (secLevel == null || secLevel.trim().length() == 0) ? ""
				: secLevel;
		String caFile = (caCertFile != null) ? caCertFile : getValue("Certificate File");
		caCertFile = (caFile == null || caFile.trim().length() == 0) ? ""
				: caFile;
		// A missing driver class and a failed connection both arrive here as SQLException, and the
		// message goes to Main.exit.
		try {
			testConnection();
		} catch (SQLException e) {
			Main.exit(e.getMessage());
		}
	}

	/**
	 * Maps the pending option code to its missing-value message and passes it to Main.exit; with
	 * no pending option (-1) it does nothing.
	 */
	private void checkForError() {
		String error = null;
		switch (option) {
		case -1:
			break;
		case OPTION_HOST:
			error = "Host name not specified";
			break;
		case OPTION_PORT:
			error = "Port not specified.";
			break;
		case OPTION_DATABASE:
			error = "Database name not specified.";
			break;
		case OPTION_USER:
			error = "User name not specified.";
			break;
		case OPTION_PASSWORD:
			error = "Password not specified.";
			break;
		case OPTION_SECURITY_LEVEL:
			error = "Security Level not specified.";
			break;
		case OPTION_CA_CERT_FILE:
			error = "Certificate File not specified.";
			break;
		default:
			error = "Unknown Error";
		}
		if (error != null) {
			Main.exit(error);
		}
	}

	private void testConnection() throws SQLException {
		String remote = host + ((port.equals("")) ? "" : ":" + port);
		String url = "jdbc:cytevio://" + remote + "/" + database + ";";
		url+="securityLevel="+securityLevel+";";
		url+="caCertFile="+caCertFile+";";
		try {
			// Loading the driver class by name lets it register with DriverManager before
			// getConnection looks up the URL.
			Class.forName("org.cytevio.Driver");
		} catch (ClassNotFoundException e) {
			throw new SQLException(e.getMessage());
		}
		Connection connection = DriverManager
				.getConnection(url, user, password);
		if (connection == null) {
			Main.exit("Unknown Error");
		}
		nextLine();
		println("Success");
		println("NPS Product Version: "+connection.getMetaData().getDatabaseProductVersion());
		println("Cytevio JDBC Driver Version: "+connection.getMetaData().getDriverVersion());
		nextLine();
		connection.close();
	}

	public void help() {
		println("DESCRIPTION:\n\tTests a connection with a given database, user and password.\n"
				+ "\nUSAGE: \n\t[-t | --test] [option] [value] \n"
				+ "\nOPTIONS: \n"
				+ "\t--host, -h \n\t\tName of the host to connect to\n\n"
				+ "\t--port, -p \n\t\tPort number\n\n"
				+ "\t--database, -db \n\t\tDatabase (Catalog) name\n\n"
				+ "\t--user, -u \n\t\tUsername to connect to the database\n\n"
				+ "\t--password, -pw \n\t\tPassword for authentication\n\n"
				+ "\t--securitylevel, -s \n\t\tSecurity Level, used for secured connection.\n\n"
				+ "\t--cacertfile, -f \n\t\tCA certificate used for server certificate validation.\n\n"
				+ "\t--help\n\t\tPrint this help\n\n"
				+ "\tNote:\n"
				+ "\t\tSome options have default value concatenated to them in parenthesis e.g."
				+ "host(localhost)\n"
				+ "\t\tPress ENTER key to assign Default Value.");
	}

}
