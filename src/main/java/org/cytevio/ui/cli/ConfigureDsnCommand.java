package org.cytevio.ui.cli;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.cytevio.Driver;
import org.cytevio.datasource.NzDatasource;
import org.cytevio.logging.LogLevel;
import org.cytevio.logging.LoggerType;
import org.cytevio.ui.Main;
import org.cytevio.util.NzSecurityLevel;

/**
 *
 * The Class ConfigureDsnCommand.
 */
public class ConfigureDsnCommand extends Command {

	/** The data source name. */
	private String dsnName;

	/** The info. */
	private boolean info;

	/** The list. */
	private boolean list;

	/** The byte denoting whatToDo. */
	private byte whatToDo = -1;

	/** The Constant EDIT. */
	private final byte EDIT = 1;

	/** The Constant ADD. */
	private final byte ADD = 2;

	/** The Constant DELETE. */
	private final byte DELETE = 3;

	/** The is new dsn. */
	private boolean isNewDsn;

	/** The hash map for dsn default values. */
	private static final Map<String, Object> DSN_DEFAULT_VALUES = new HashMap<>();

	static {
		// Keys must match the prompt labels passed to getString exactly, because getString looks
		// the default up by that label. Values are shown and returned through toString().
		DSN_DEFAULT_VALUES.put("Batch Size", NzDatasource.DefaultValues.DEFAULT_BATCH_SIZE);
		DSN_DEFAULT_VALUES.put("Login Timeout", NzDatasource.DefaultValues.DEFAULT_LOGIN_TIMEOUT);
		DSN_DEFAULT_VALUES.put("Log Level", NzDatasource.DefaultValues.DEFAULT_LOG_LEVEL);
		DSN_DEFAULT_VALUES.put("Logger Type", NzDatasource.DefaultValues.DEFAULT_LOGGER_TYPE);
		DSN_DEFAULT_VALUES.put("Port", NzDatasource.DefaultValues.DEFAULT_PORT);
		DSN_DEFAULT_VALUES.put("Read Only", NzDatasource.DefaultValues.DEFAULT_READ_ONLY);
		DSN_DEFAULT_VALUES.put("Auto Commit", NzDatasource.DefaultValues.DEFAULT_AUTO_COMMIT);
		DSN_DEFAULT_VALUES.put("Security Level", NzDatasource.DefaultValues.DEFAULT_SECURITY_LEVEL);
		DSN_DEFAULT_VALUES.put("Logger Directory", NzDatasource.DefaultValues.DEFAULT_LOG_DIR_PATH);
	}

	/**
	 * The Constructor.
	 */
	public ConfigureDsnCommand() {
		super("Configure Datasource");
	}

	/* (non-Javadoc)
	 * @see org.cytevio.ui.cli.Command#start()
	 */
	@Override
	protected void start() {
		int count = numberOfParameters();
		String error = null;

		if (count == 0) {
			printError("Invalid command");
			help();
			Main.exit();
		}

		for (int i = 0; i < count; i++) {

			String option = getOption(i);

			if (option.equals("--dsn") || option.equals("-n")) {
				// set dsnName
				if (++i == count || (dsnName = getOption(i)) == null
						|| dsnName.trim().length() == 0
						|| dsnName.startsWith("-")) {
					error = "Invalid Datasource name";
				}
			} else if (option.equals("--info") || option.equals("-i")) {
				info = true;
			} else if (option.equals("--edit") || option.equals("-e")) {
				// if one of that is set and we already have something set
				// to be done, it is an error
				if (whatToDo > 0) {
					error = "The optionsadd, delete, editare mutually exclusive.";
				} else {
					whatToDo = EDIT;
				}
			} else if (option.equals("--delete") || option.equals("-d")) {
				// if one of that is set and we already have something set
				// to be done, it is an error
				if (whatToDo > 0) {
					error = "The optionsadd, delete, editare mutually exclusive.";
				} else {
					whatToDo = DELETE;
				}
			} else if (option.equals("--add") || option.equals("-a")) {
				// if one of that is set and we already have something set
				// to be done, it is an error
				if (whatToDo > 0) {
					error = "The optionsadd, delete, editare mutually exclusive.";
				} else {
					whatToDo = ADD;
				}
			} else if (option.equals("--list") || option.equals("-l")) {
				list = true;
			} else if (option.equals("--help")) {
				help();
				Main.exit();
			} else {
				error = "Invalid option '" + option + " '.";
			}
		}

		if (error != null) {
			Main.exit(error);
		}

		// Runs in a fixed order of list, then info, then add, edit or delete, whatever order the
		// options were given in.
		if (list) {
			list();
		}

		if (info) {
			info();
		}

		// The EDIT, ADD and DELETE fields are final with constant initializers, so they can be
		// case labels. -1 means no action was chosen.
		switch (whatToDo) {
			case EDIT:
				edit();
				break;
			case ADD:
				add();
				break;
			case DELETE:
				delete();
				break;
			default:
				break;
		}

	}

	/**
	 * Adds the data source.
	 */
	private void add() {
		printHeader("add");
		NzDatasource dsn = null;

		nextLine();
		print("List of Data Sources: ");
		println(Driver.getDatasourceNames());
		nextLine();

		// A name given on the command line that already exists is dropped, and the user is
		// prompted for a new one.
		if (dsnName != null && dsnName.trim().length() > 0 && Driver.isPresent(dsnName.trim())) {
			printError("Datasource already exists: " + dsnName);
			dsnName = null;
		}

		while (dsnName == null || dsnName.trim().length() == 0) {
			dsnName = getDatasourceName();
			if (dsnName != null && dsnName.trim().length() > 0 && Driver.isPresent(dsnName.trim())) {
				printError("Datasource already exists: " + dsnName);
				dsnName = null;
			}
		}

		dsn = new NzDatasource(dsnName);

		// Must be set before any property prompt, because getString and the other prompts use it
		// to decide what an empty answer means.
		this.isNewDsn = true;
		dsn.setDescription(getString("Description", dsn.getDescription()));
		dsn.setBatchSize(getBatchSize(dsn.getBatchSize()));
		dsn.setLoginTimeout(getLoginTimeout(dsn.getLoginTimeout()));
		// No previous value exists on add, so an empty answer falls back to the default level.
		dsn.setLogLevel(getLogLevel(null).toString());
		//check whether user has selected Log Level as Off, if off don't take further LoggerType info
		if (LogLevel.valueOf(dsn.getLogLevel()) != LogLevel.OFF) {
			dsn.setLoggerType(getLoggerType(null).toString());
		}
		//check whether user has selected Log Level as Off, if off don't take further LoggerDirectory info
		if (LogLevel.valueOf(dsn.getLogLevel()) != LogLevel.OFF) {
			dsn.setLogDirPath(getString("Logger Directory", ""));
		}
		dsn.setUser(getString("User", dsn.getUser()));
		dsn.setPassword(getPassword("Password", dsn.getPassword()));
		dsn.setDatabase(getDatabaseName(dsn.getDatabase()));
		dsn.setHost(getHost(dsn.getHost()));
		dsn.setPort(getPort(dsn.getPort()));
		dsn.setReadOnly(getReadOnly(dsn.isReadOnly()));
		dsn.setAutoCommit(getAutoCommit(dsn.isAutoCommit()));
		dsn.setSecurityLevel(getSecurityLevel(null).toString());
		dsn.setCaCertificate(getString("Certificate File", dsn.getCaCertificate()));

		nextLine();

		try {
			Driver.addDatasource(dsn);
			Driver.save();
			nextLine();
			printSuccess("Data source added successfully.");
		} catch (SQLException e) {
			nextLine();
			Main.exit(e.getMessage());
		}
	}

	/**
	 * Delete data source.
	 */
	private void delete() {
		printHeader("delete");
		// Uses the name given on the command line if there is one, otherwise prompts until a
		// non-blank name is entered.
		while ((dsnName = (dsnName != null && dsnName.trim().length() > 0) ? dsnName : getValue("Data Source")) == null || dsnName.trim().length() == 0) {
			;
		}

		String response = null;

		NzDatasource dsn = Driver.getDatasource(dsnName);
		nextLine();

		// Unlike edit and info, an unknown name ends the command instead of prompting again.
		if (dsn == null) {
			Main.exit("Datasource does not exist.");
		}

		response = ask("Are you sure you want to delete ?", new String[]{"y", "n"});
		// Only "n" cancels; any other answer goes ahead with the delete.
		if (response.equalsIgnoreCase("n")) {
			return;
		}

		try {
			Driver.removeDatasource(dsnName);
			Driver.save();
			printSuccess("Data source removed successfully.");
		} catch (SQLException e) {
			Main.exit(e.getMessage());
		}

	}

	/**
	 * Edits the dsn.
	 */
	private void edit() {

		printHeader("edit");

		if (Driver.getDatasources().size() == 0) {
			printError("No Datasource found");
			return;
		}

		print("List of Data Sources: ");
		println(Driver.getDatasourceNames());

		NzDatasource dsn = null;

		// Keeps prompting until a name matches. An unknown command-line name is cleared so the
		// next pass prompts for one.
		while (dsn == null) {
			if (dsnName == null || dsnName.trim().length() == 0) {
				dsnName = getDatasourceName();
			}

			dsn = Driver.getDatasource(dsnName);
			if (dsn == null) {
				printError("Datasource does not exist.");
				nextLine();
				dsnName = null;
			}
		}

		this.isNewDsn = false;
		dsn.setDescription(getString("Description", dsn.getDescription()));
		dsn.setBatchSize(getBatchSize(dsn.getBatchSize()));
		dsn.setLoginTimeout(getLoginTimeout(dsn.getLoginTimeout()));
		// The stored level is upper-cased before lookup so it matches the enum constant names.
		dsn.setLogLevel(getLogLevel(LogLevel.valueOf(dsn.getLogLevel().toUpperCase())).toString());
		//check whether user has selected Log Level as Off, if off don't take further LoggerType info
		if (LogLevel.valueOf(dsn.getLogLevel()) != LogLevel.OFF) {
			dsn.setLoggerType(getLoggerType(LoggerType.getLoggerType(dsn.getLoggerType())).toString());
		}
		//check whether user has selected Log Level as Off, if off don't take further LoggerDirectory info
		if (LogLevel.valueOf(dsn.getLogLevel()) != LogLevel.OFF) {
			dsn.setLogDirPath(getString("Logger Directory", dsn.getLogDirPath()));
		}
		dsn.setUser(getString("User", dsn.getUser()));
		dsn.setPassword(getPassword("Password", dsn.getPassword()));
		dsn.setDatabase(getDatabaseName(dsn.getDatabase()));
		dsn.setHost(getHost(dsn.getHost()));
		dsn.setPort(getPort(dsn.getPort()));
		dsn.setReadOnly(getReadOnly(dsn.isReadOnly()));
		dsn.setAutoCommit(getAutoCommit(dsn.isAutoCommit()));
		// A stored value that does not parse becomes null. Then nothing is shown in "()", and
		// Enter returns null and prompts again, so a valid level must be typed.
		NzSecurityLevel secLevel = null;
		try {
			secLevel = NzSecurityLevel.valueOf(dsn.getSecurityLevel());
		} catch (IllegalArgumentException ex) {
			secLevel = null;
		}
		dsn.setSecurityLevel(getSecurityLevel(secLevel).toString());
		dsn.setCaCertificate(getString("Certificate File", dsn.getCaCertificate()));

		nextLine();

		try {

			// Nothing is re-added here. The changes are made on the object returned by
			// getDatasource, and then save() is called.
			Driver.save();
			nextLine();
			printSuccess("Data source modified successfully.");
		} catch (SQLException e) {
			Main.exit(e.getMessage());
		}

	}

	/**
	 * Info.
	 */
	private void info() {
		printHeader("info");
		NzDatasource dsn = null;

		println("List of Data Sources :");
		println(Driver.getDatasourceNames());

		dsn = Driver.getDatasource(dsnName);

		// The message appears only for a name given on the command line. With no name, the loop
		// below just prompts.
		if (dsnName != null && dsn == null) {
			printError("Datasource does not exist.");
		}

		while (dsn == null) {
			dsnName = getValue("Data Source");
			dsn = Driver.getDatasource(dsnName);
			if (dsn == null) {
				printError("Datasource does not exist.");
			}
		}

		nextLine();
		printDSN(dsn);

	}

	/**
	 * Lists the Data Sources.
	 */
	private void list() {

		printHeader("list");

		String[] names = Driver.getDatasourceNames();

		if (names == null || names.length == 0) {
			printError("No Datasource found");
			return;
		}

		System.out.println("Total Number Of Datasources present:" + names.length);

		for (int i = 0; i < names.length; i++) {
			nextLine();
			NzDatasource source = Driver.getDatasource(names[i]);
			printDSN(source);
		}
	}

	/**
	 * Asks user to provide the data source name.
	 * 
	 * @return the data source name
	 */
	private String getDatasourceName() {
		String name = null;

		while (name == null || name.trim().length() == 0) {
			name = getString("Data Source", "");
		}
		return name;
	}

	/**
	 * Asks user to provide the database name.
	 * 
	 * @param prev
	 *            the previous value
	 * 
	 * @return the desired value
	 */
	private String getDatabaseName(String prev) {
		String name = null;
		while (name == null || name.trim().length() == 0) {
			name = getString("Database", prev);
			if (name == null || name.trim().length() == 0) {
				printError("Database name not specified.");
			}
		}
		return name;
	}

	/**
	 * Asks user to provide the host name.
	 * 
	 * @param prev
	 *            the previous value
	 * 
	 * @return the desired value
	 */
	private String getHost(String prev) {
		String name = null;
		while (name == null || name.trim().length() == 0) {
			name = getString("Host", prev);
			if (name == null || name.trim().length() == 0) {
				printError("Host name not specified");
			}
		}
		return name;
	}

	/**
	 * Asks user for the batch size.
	 * 
	 * @param previous
	 *            the previous
	 * @return the batch size
	 */
	private int getBatchSize(int previous) {
		// -1 marks "no valid answer yet". A negative value or one that does not parse prompts
		// again, while 0 is accepted.
		int num = -1;
		while (num == -1) {
			try {
				num = getInt("Batch Size", previous);
				if (num < 0) {
					printError("Invalid value for Batch Size.");
					num = -1;
				}
			} catch (NumberFormatException e) {
				printError("Invalid value for Batch Size.");
				num = -1;
			}
		}
		return num;
	}

	/**
	 * Asks user for the login timeout.
	 * 
	 * @param previous
	 *            the previous value
	 * @return the login timeout value
	 */
	private int getLoginTimeout(int previous) {
		int num = -1;
		while (num == -1) {
			try {
				num = getInt("Login Timeout", previous);
				if (num < 0) {
					printError("Invalid value for Login Timeout.");
					num = -1;
				}
			} catch (NumberFormatException e) {
				printError("Invalid value for Login Timeout.");
				num = -1;
			}
		}
		return num;
	}

	/**
	 * Gets the port value.
	 * 
	 * @param previous
	 *            the previous value
	 * @return the desired value
	 */
	private int getPort(int previous) {
		int num = -1;
		while (num == -1) {
			try {
				num = getInt("Port", previous);
				if (num < 0) {
					printError("Invalid value for Port.");
					num = -1;
				}
			} catch (NumberFormatException e) {
				printError("Invalid value for Port.");
				num = -1;
			}
		}
		return num;
	}

	/**
	 * Gets the log level for the DSN.
	 * 
	 * @param previous
	 *            the previous value
	 * @return the desired value
	 */
	private LogLevel getLogLevel(LogLevel previous) {
		LogLevel newLevel = null;
		while (newLevel == null) {
			// Passing "" for a null previous leaves the "()" part off the prompt. For a new
			// datasource, Enter returns the mapped default string, which is then parsed.
			String level = getString("Log Level", (previous == null) ? "" : previous.toString());
			try {
				if (level.length() == 0) {
					if (isNewDsn) {
						newLevel = LogLevel.getDefault();
					} else {
						newLevel = previous;
					}
				} else {
					newLevel = LogLevel.valueOf(level);
				}
			} catch (IllegalArgumentException e) {
				nextLine();
				printError("Invalid value for Log Level.");
				print("Possible Values: ");
				print(LogLevel.values());
				nextLine();
			}
		}
		return newLevel;
	}

	/**
	 * Gets the logger type for the DSN.
	 * 
	 * @param previous
	 *            the previous value
	 * @return the desired value
	 */
	private LoggerType getLoggerType(LoggerType previous) {
		LoggerType newType = null;
		while (newType == null) {
			String type = getString("Logger Type", (previous == null) ? "" : previous.toString());
			try {
				newType = (type.length() == 0) ? ((isNewDsn) ? LoggerType.getDefault() : previous) : LoggerType.valueOf(type);
			} catch (IllegalArgumentException ex) {
				nextLine();
				printError("Invalid value for Logger Type.");
				print("Possible Values: ");
				print(LoggerType.values());
				nextLine();
			}
		}
		return newType;
	}

	/**
	 * Asks user for the read only value.
	 * 
	 * @param previous
	 *            the previous value
	 * @return the desired value
	 */
	private boolean getReadOnly(boolean previous) {
		// Reads input with getValue, not getString, so the prompt is built here and the answer is
		// not trimmed. "true" and "false" match in any case.
		boolean defReadOnly = ((Boolean) DSN_DEFAULT_VALUES.get("Read Only")).booleanValue();
		Boolean readOnly = null;
		while (readOnly == null) {
			String answer = getValue("Read Only[" + defReadOnly + "]" + ((isNewDsn) ? "" : "(" + previous + ")"));
			if (answer.length() == 0) {
				if (isNewDsn) {
					readOnly = defReadOnly;
				} else {
					readOnly = previous;
				}
			} else if (answer.equalsIgnoreCase(".")) {
				readOnly = defReadOnly;
			} else if (answer.equalsIgnoreCase(Boolean.TRUE.toString())) {
				readOnly = Boolean.TRUE;
			} else if (answer.equalsIgnoreCase(Boolean.FALSE.toString())) {
				readOnly = Boolean.FALSE;
			} else {
				printError("Invalid value for Read Only.");
				readOnly = null;
			}
		}
		return readOnly;
	}

	/**
	 * Asks user for the auto commit value.
	 * 
	 * @param previous
	 *            the previous value
	 * @return the desired value
	 */
	private boolean getAutoCommit(boolean previous) {
		boolean defAutoCommit = ((Boolean) DSN_DEFAULT_VALUES.get("Auto Commit")).booleanValue();

		Boolean autoCommit = null;
		while (autoCommit == null) {
			String answer = getValue("Auto Commit[" + defAutoCommit + "]" + ((isNewDsn) ? "" : "(" + previous + ")"));
			if (answer.length() == 0) {
				if (isNewDsn) {
					autoCommit = defAutoCommit;
				} else {
					autoCommit = previous;
				}
			} else if (answer.equalsIgnoreCase(".")) {
				autoCommit = defAutoCommit;
			} else if (answer.equalsIgnoreCase(Boolean.TRUE.toString())) {
				autoCommit = Boolean.TRUE;
			} else if (answer.equalsIgnoreCase(Boolean.FALSE.toString())) {
				autoCommit = Boolean.FALSE;
			} else {
				printError("Invalid value for Auto Commit.");
				autoCommit = null;
			}
		}
		return autoCommit;
	}

	/**
	 * Gets the security level value.
	 * 
	 * @param previous
	 *            the previous value
	 * @return the desired value
	 */
	private NzSecurityLevel getSecurityLevel(NzSecurityLevel previous) {
		NzSecurityLevel newLevel = null;
		while (newLevel == null) {
			// An empty answer on edit returns previous. When previous is null, the loop runs
			// again.
			String level = getString("Security Level", (previous == null) ? "" : previous.toString());
			try {
				if (level.length() == 0) {
					if (isNewDsn) {
						newLevel = NzSecurityLevel.getDefault();
					} else {
						newLevel = previous;
					}
				} else {
					newLevel = NzSecurityLevel.valueOf(level);
				}
			} catch (IllegalArgumentException e) {
				nextLine();
				printError("Invalid value for security level.");
				print("Possible Values: ");
				print(NzSecurityLevel.values());
				nextLine();
			}
		}
		return newLevel;
	}

	/**
	 * Asks user for a password while the input is being masked.
	 * 
	 * @param propId
	 *            the property id
	 * @param previous
	 *            the previous value
	 * @return the entered value, or the previous one if left unchanged
	 */
	protected String getPassword(String propId, String previous) {
		// "****" is passed as the previous value. On edit, Enter returns it unchanged and it maps
		// back to the real password, and typing "****" literally does the same. On add, Enter
		// returns "" because Password has no default.
		String hiddenString = "****";
		synchronized (commandLineReader) {
			Command.PasswordThread thread = new Command.PasswordThread();
			thread.start();
			String value = getString(propId, hiddenString);
			// The stop flag is set and the thread joined before returning, so it never outlives
			// the read. The lock on commandLineReader keeps other prompts from reading meanwhile.
			thread.stop = true;

			try {
				thread.join();
			} catch (InterruptedException interruptedException) {
			}

			return value.equals(hiddenString) ? previous : value;
		}
	}

	/**
	 * Gets the value for the property provided.
	 * 
	 * @param propId
	 *            the property id
	 * @param previous
	 *            the previous value
	 * @return the desired value
	 */
	protected String getString(String propId, String previous) {
		previous = (previous == null) ? "" : previous;

		// A label with no entry in the map has an empty default, so no "[]" is shown. Example on
		// edit of Port with previous 5481: the prompt is "Port[5480](5481)", Enter gives "5481"
		// and "." gives "5480".
		Object entry = DSN_DEFAULT_VALUES.get(propId);
		String defaultVal = (entry == null) ? "" : entry.toString();
		String value = getValue(propId + ((defaultVal == null || defaultVal.trim().length() == 0) ? "" : ("[" + defaultVal + "]")) + (((previous == null) ? "" : previous).trim().length() == 0 ? "" : ("(" + previous + ")"))).trim();

		if (value.length() == 0) {
			if (isNewDsn) {
				value = defaultVal;
			} else {
				value = previous;
			}
		}

		// "." is checked after the empty-input fallback, so a stored value of "." is also turned
		// into the default.
		return value.equals(".") ? defaultVal : value;

	}

	/**
	 * Gets the int value for the property provided.
	 * 
	 * @param propId
	 *            the property id
	 * @param previous
	 *            the previous value
	 * @return the desired value
	 */
	protected int getInt(String propId, int previous) {
		// On add, "" is passed so no "()" is shown and Enter yields the default, such as "256" for
		// Batch Size. If there is no default, parseInt fails on "" and the caller prompts again.
		String number = getString(propId, (isNewDsn) ? "" : ("" + previous));
		return Integer.parseInt(number);
	}

	@Override
	public void help() {
		System.out.println(
				"DESCRIPTION:"
				+ "\n\tAdds, edits or removes specified datasource from the configuration file."
				+ "\n"
				+ "\nUSAGE: "
				+ "\n\t[-c | --conf] [option] [value] "
				+ "\n"
				+ "\nOPTIONS: "
				+ "\n\t--dsn, -n "
				+ "\n\t\tName of the data source (Mandatory)"
				+ "\n"
				+ "\n\t--add, -a "
				+ "\n\t\tAdd datasource to the file"
				+ "\n"
				+ "\n\t--edit, -e "
				+ "\n\t\tEdit the given datasource"
				+ "\n"
				+ "\n\t--delete, -d "
				+ "\n\t\tDelete the given datasource"
				+ "\n"
				+ "\n\t--info, -i "
				+ "\n\t\tShow details for the given datasource"
				+ "\n"
				+ "\n\t--list, -l "
				+ "\n\t\tList all the datasources"
				+ "\n"
				+ "\n\t--help "
				+ "\n\t\tPrint this help"
				+ "\n\n\t"
				+ "\n\tNotes:"
				+ "\n\t1. The options -add, -edit and -delete are mutually exclusive. "
				+ "\n\t2. The sequence of execution will be -list, -info, (-add |-edit |-delete) "
				+ "\n\t3. Some properties have values concatenated to them in parenthesis e.g.host[defaulthost](localhost)."
				+ "\n\t4. Edit: --edit or -e "
				+ "\n\t\t   Press 'ENTER' key to assign previous value shown in () OR "
				+ "\n\t\t   Press '.' and 'ENTER' to assign default value shown in [] OR "
				+ "\n\t\t   Enter the new values."
				+ "\n\t5. Add: --add or -a"
				+ "\n\t\t   Press 'ENTER' or press '.' and 'ENTER' key to assign default value shown in [] "
				+ "\n");
	}

	/**
	 * Prints the data source in proper format.
	 * 
	 * @param dsn
	 *            the dsn
	 */
	private void printDSN(NzDatasource dsn) {
		// A name listed by getDatasourceNames may still fail the lookup, so null is reported
		// instead of dereferenced.
		if (dsn == null) {
			printError("Datasource does not exist.");
		} else {
			println("[" + dsn.getName() + "]");
			println("Description=" + dsn.getDescription());
			println("Batch Size=" + dsn.getBatchSize());
			println("Login Timeout=" + dsn.getLoginTimeout());
			println("Log Level=" + dsn.getLogLevel());
			println("Logger Type=" + dsn.getLoggerType());
			println("Logger Directory=" + dsn.getLogDirPath());
			println("User=" + dsn.getUser());
			println("Password=****");
			println("Database=" + dsn.getDatabase());
			println("Host=" + dsn.getHost());
			println("Port=" + dsn.getPort());
			println("Read Only=" + dsn.isReadOnly());
			println("Auto Commit=" + dsn.isAutoCommit());
		}
	}

}
