/*
 * Keeps an ordered list of data sources in memory and moves it to and from an INI-style file. load
 * turns sections and key=value lines into NzDatasource objects through addDatasource and
 * setDatasourceProperty, and remembers the path. store later rewrites that same path from the
 * list, so load must run before store. Names are unique regardless of case; addDatasource enforces
 * this through the linear search in getDataSource.
 */
package org.cytevio.datasource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Vector;

import org.cytevio.core.NzConstants;
import org.cytevio.error.NzSQLException;
import org.cytevio.logging.LogLevel;
import org.cytevio.logging.LoggerType;
import org.cytevio.util.NzSecurityLevel;

/**
 * Keeps the data sources of the configuration file (nzjdbc.ini): one "[name]" section per data
 * source, with "key=value" lines named after the NzConstants property names. Names compare
 * case-insensitively.
 */
public class NzDatasourceFactory {

	/**
	 * Keeps insertion order, which is the order store writes sections in and getDatasourceNames
	 * returns.
	 */
	private final Vector<NzDatasource> datasources = new Vector<NzDatasource>();

	/**
	 * Null until load runs, and store throws while it is null. load sets it even when the file
	 * does not exist, so store can create the file later.
	 */
	private String path;

	/**
	 * Reads the configuration file when it exists and remembers its path for store().
	 */
	public void load(String path) throws IOException, SQLException {
		// The path is recorded before the existence check, so a missing file still gives store a
		// target.
		this.path = path;
		File file = new File(path);
		// A blank path, a directory or a missing file loads nothing. load never clears the list,
		// so loading the same file twice hits duplicate names and throws.
		if (path.trim().length() == 0 || !file.isFile()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			NzDatasource datasource = null;
			String line;
			// Lines are trimmed first, so indentation is ignored. Blank lines, lines without '=',
			// lines starting with '=' and any line before the first section are skipped.
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int equals = line.indexOf('=');
				// The header test comes before the '=' test, so "[a=b]" is a section named "a=b".
				// The inner trim turns "[ prod ]" into "prod".
				if (line.startsWith("[") && line.endsWith("]")) {
					datasource = new NzDatasource(line.substring(1, line.length() - 1).trim());
					// A repeated section name, in any case, throws and stops the load. Sections
					// read before it stay in the list.
					addDatasource(datasource);
				} else if (datasource != null && equals > 0) {
					// Splits at the first '=', so a value may contain '=': "url=a=b" gives key
					// "url" and value "a=b". An unknown key or a bad value throws and aborts the
					// rest of the file.
					setDatasourceProperty(datasource, line.substring(0, equals).trim(), line.substring(equals + 1));
				}
			}
		} finally {
			// Runs on every path, including exceptions from addDatasource or
			// setDatasourceProperty.
			reader.close();
		}
	}

	/**
	 * Writes every data source back to the configuration file.
	 */
	public void store() throws SQLException {
		if (path == null || path.trim().length() == 0) {
			throw new NzDatasourceException("The configuration file " + NzConstants.INI_FILE_NAME + " could not be located.");
		}
		try {
			// FileOutputStream truncates the file, so the whole list is rewritten and removed data
			// sources disappear from it.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
			for (NzDatasource datasource : datasources) {
				// The name goes in the header, not as a key. The keys below are written in the
				// order load reads them back through setDatasourceProperty.
				writer.println("[" + datasource.getName() + "]");
				write(writer, NzConstants.DESCRIPTION, datasource.getDescription());
				write(writer, NzConstants.HOST, datasource.getHost());
				write(writer, NzConstants.PORT, datasource.getPort());
				write(writer, NzConstants.DATABASE, datasource.getDatabase());
				write(writer, NzConstants.USER, datasource.getUser());
				write(writer, NzConstants.PASSWORD, datasource.getPassword());
				write(writer, NzConstants.BATCH_SIZE, datasource.getBatchSize());
				write(writer, NzConstants.LOGIN_TIMEOUT, datasource.getLoginTimeout());
				write(writer, NzConstants.LOG_LEVEL, datasource.getLogLevel());
				write(writer, NzConstants.LOGGER_TYPE, datasource.getLoggerType());
				write(writer, NzConstants.LOG_DIR_PATH, datasource.getLogDirPath());
				// Booleans print as "true" or "false", the only spellings parseBoolean accepts on
				// reload.
				write(writer, NzConstants.READ_ONLY, datasource.isReadOnly());
				write(writer, NzConstants.AUTO_COMMIT, datasource.isAutoCommit());
				write(writer, NzConstants.SECURITY_LEVEL, datasource.getSecurityLevel());
				write(writer, NzConstants.CA_CERT_FILE, datasource.getCaCertificate());
				// The blank line separates sections; load skips it because it has no '='.
				writer.println();
			}
			// PrintWriter swallows I/O errors, so failures show only through checkError after
			// close. The IOException thrown here, like the constructor's FileNotFoundException,
			// becomes an NzDatasourceException with the same message.
			writer.close();
			if (writer.checkError()) {
				throw new IOException("Could not write " + path);
			}
		} catch (IOException e) {
			throw new NzDatasourceException(e.getMessage());
		}
	}

	/**
	 * A null value leaves out its key entirely, so on reload that property keeps its default
	 * instead of becoming the text "null".
	 */
	private void write(PrintWriter writer, String key, Object value) {
		if (value != null) {
			writer.println(key + "=" + value);
		}
	}

	/**
	 * Sets a property by its name in any case. Log level, logger type and security level are kept
	 * in the form their valueOf reads back.
	 */
	public void setDatasourceProperty(NzDatasource datasource, String propertyName, String propertyValue) throws SQLException {
		// Most properties use the trimmed value, but description and password take the raw text.
		// When read from the file, spaces after '=' therefore survive: "description= x" stores "
		// x".
		String value = propertyValue.trim();
		try {
			// Names match regardless of case, and the first matching branch wins.
			if (propertyName.equalsIgnoreCase(NzConstants.NAME)) {
				datasource.setName(value);
			} else if (propertyName.equalsIgnoreCase(NzConstants.DESCRIPTION)) {
				datasource.setDescription(propertyValue);
			} else if (propertyName.equalsIgnoreCase(NzConstants.BATCH_SIZE)) {
				// Integer.parseInt throws NumberFormatException, a subclass of
				// IllegalArgumentException. So "12x", or a number beyond int range, ends in the
				// "Invalid value" error below. There is no range check, so "-5" is accepted.
				datasource.setBatchSize(Integer.parseInt(value));
			} else if (propertyName.equalsIgnoreCase(NzConstants.LOGIN_TIMEOUT)) {
				datasource.setLoginTimeout(Integer.parseInt(value));
			} else if (propertyName.equalsIgnoreCase(NzConstants.LOG_LEVEL)) {
				// Uppercasing lets "debug" match DEBUG. An unknown name makes valueOf throw
				// IllegalArgumentException, which is reported below.
				datasource.setLogLevel(LogLevel.valueOf(value.toUpperCase()).toString());
			} else if (propertyName.equalsIgnoreCase(NzConstants.LOGGER_TYPE)) {
				datasource.setLoggerType(LoggerType.getLoggerType(value).toString());
			} else if (propertyName.equalsIgnoreCase(NzConstants.LOG_DIR_PATH)) {
				datasource.setLogDirPath(value);
			} else if (propertyName.equalsIgnoreCase(NzConstants.USER)) {
				datasource.setUser(value);
			} else if (propertyName.equalsIgnoreCase(NzConstants.PASSWORD)) {
				datasource.setPassword(propertyValue);
			} else if (propertyName.equalsIgnoreCase(NzConstants.PROTOCOL)) {
				datasource.setProtocol(value);
			} else if (propertyName.equalsIgnoreCase(NzConstants.DATABASE)) {
				datasource.setDatabase(value);
			} else if (propertyName.equalsIgnoreCase(NzConstants.HOST)) {
				datasource.setHost(value);
			} else if (propertyName.equalsIgnoreCase(NzConstants.PORT)) {
				datasource.setPort(Integer.parseInt(value));
			} else if (propertyName.equalsIgnoreCase(NzConstants.READ_ONLY)) {
				datasource.setReadOnly(parseBoolean(value));
			} else if (propertyName.equalsIgnoreCase(NzConstants.AUTO_COMMIT)) {
				datasource.setAutoCommit(parseBoolean(value));
			} else if (propertyName.equalsIgnoreCase(NzConstants.SECURITY_LEVEL)) {
				datasource.setSecurityLevel(NzSecurityLevel.getSecurityLevel(value).toString());
			} else if (propertyName.equalsIgnoreCase(NzConstants.CA_CERT_FILE)) {
				datasource.setCaCertificate(value);
			} else {
				// Thrown inside the try, but NzSQLException is not an IllegalArgumentException, so
				// it passes the catch unchanged. Both errors use SQLState HY024 and vendor code
				// 1100.
				throw new NzSQLException("Unknown property '" + propertyName + "'.", "HY024", 1100);
			}
		} catch (IllegalArgumentException e) {
			// The message quotes the value untrimmed, as it was given.
			throw new NzSQLException("Invalid value '" + propertyValue + "' for property '" + propertyName + "'.", "HY024", 1100);
		}
	}

	/**
	 * Stricter than Boolean.parseBoolean, which turns anything but "true" into false. Here "yes"
	 * or "1" throw and become the "Invalid value" error; the match ignores case.
	 */
	private boolean parseBoolean(String value) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw new IllegalArgumentException(value);
		}
		return Boolean.parseBoolean(value);
	}

	/**
	 * NzDatasource does not override equals, so this removes that exact instance. It returns null
	 * when the instance was not in the list.
	 */
	public NzDatasource removeDataSource(NzDatasource datasource) {
		return datasources.remove(datasource) ? datasource : null;
	}

	/**
	 * Looks the name up regardless of case. Unlike the overload that takes an instance, a missing
	 * name throws instead of returning null.
	 */
	public NzDatasource removeDatasource(String name) throws SQLException {
		NzDatasource datasource = getDataSource(name);
		if (datasource == null) {
			throw new NzDatasourceException("Datasource name not found '" + name + "'.");
		}
		return removeDataSource(datasource);
	}

	/**
	 * Scans in insertion order and returns the first match. A null name never matches, because
	 * equalsIgnoreCase(null) is false, so the result is null.
	 */
	public NzDatasource getDataSource(String name) {
		for (NzDatasource datasource : datasources) {
			if (datasource.getName().equalsIgnoreCase(name)) {
				return datasource;
			}
		}
		return null;
	}

	/**
	 * The duplicate test ignores case: adding "Prod" when "prod" exists throws, and the list is
	 * left unchanged.
	 */
	public void addDatasource(NzDatasource datasource) throws NzDatasourceException {
		if (isPresent(datasource.getName())) {
			throw new NzDatasourceException("Datasource already exists: " + datasource.getName());
		}
		datasources.add(datasource);
	}

	/**
	 * Describes the data source for the connection log; the password is not shown.
	 */
	public String toString(NzDatasource datasource) {
		// One key=value per line in a fixed order, with no trailing newline; null strings print as
		// "null".
		return NzConstants.NAME + "=" + datasource.getName() + "\n"
				+ NzConstants.DESCRIPTION + "=" + datasource.getDescription() + "\n"
				+ NzConstants.HOST + "=" + datasource.getHost() + "\n"
				+ NzConstants.PORT + "=" + datasource.getPort() + "\n"
				+ NzConstants.DATABASE + "=" + datasource.getDatabase() + "\n"
				+ NzConstants.USER + "=" + datasource.getUser() + "\n"
				+ NzConstants.BATCH_SIZE + "=" + datasource.getBatchSize() + "\n"
				+ NzConstants.LOGIN_TIMEOUT + "=" + datasource.getLoginTimeout() + "\n"
				+ NzConstants.LOG_LEVEL + "=" + datasource.getLogLevel() + "\n"
				+ NzConstants.LOGGER_TYPE + "=" + datasource.getLoggerType() + "\n"
				+ NzConstants.LOG_DIR_PATH + "=" + datasource.getLogDirPath() + "\n"
				+ NzConstants.READ_ONLY + "=" + datasource.isReadOnly() + "\n"
				+ NzConstants.AUTO_COMMIT + "=" + datasource.isAutoCommit() + "\n"
				+ NzConstants.SECURITY_LEVEL + "=" + datasource.getSecurityLevel() + "\n"
				+ NzConstants.CA_CERT_FILE + "=" + datasource.getCaCertificate();
	}

	/**
	 * Returns a copy of the list, which the caller may change.
	 */
	public Vector<NzDatasource> getDatasources() {
		// Adding to or removing from the returned vector leaves the factory unchanged. The
		// NzDatasource objects are shared, though, so calling their setters does change what store
		// writes.
		return new Vector<NzDatasource>(datasources);
	}

	public boolean isPresent(String name) {
		return getDataSource(name) != null;
	}

	public String[] getDatasourceNames() {
		// Names come in insertion order; an empty factory gives a zero-length array.
		String[] names = new String[datasources.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = datasources.get(i).getName();
		}
		return names;
	}
}
