/*
 * Holds the settings of one connection as plain mutable fields. Each field starts from its
 * DefaultValues constant, except protocol and url, which start null. getConnection passes this
 * instance to a new NzConnection and opens it, so the connection sees the values as they stand at
 * that moment. copyTo overwrites every field of another instance with these values. The enum-like
 * settings (log level, logger type, security level) are kept as text, not as enum values.
 */
package org.cytevio.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import org.cytevio.core.NzConstants;
import org.cytevio.sql.NzConnection;

/**
 * The properties of one connection: where the server is, who connects, and how the connection
 * behaves and logs. A new data source holds the defaults of NzConstants.
 */
public class NzDatasource {

	/**
	 * The default value of each property.
	 */
	public interface DefaultValues extends NzConstants {
	}

	/**
	 * Fixed at 65536 bytes. It is not a property, has no setter and is not touched by copyTo;
	 * getSocketBufferSize always returns it.
	 */
	private static final int SOCKET_BUFFER_SIZE = 65536;

	/**
	 * The defaults are read at construction, so each instance owns its field values, and changing
	 * one data source never changes another.
	 */
	private String name = DefaultValues.DEFAULT_NAME;
	private String description = DefaultValues.DEFAULT_DESCRIPTION;
	private int batchSize = DefaultValues.DEFAULT_BATCH_SIZE;
	private int loginTimeout = DefaultValues.DEFAULT_LOGIN_TIMEOUT;
	/**
	 * Kept as the enum's text, so the field holds whatever setLogLevel receives.
	 * NzDatasourceFactory.setDatasourceProperty passes only the text of a LogLevel that valueOf
	 * accepted.
	 */
	private String logLevel = DefaultValues.DEFAULT_LOG_LEVEL.toString();
	private String loggerType = DefaultValues.DEFAULT_LOGGER_TYPE.toString();
	private String logDirPath = DefaultValues.DEFAULT_LOG_DIR_PATH;
	private String user = DefaultValues.DEFAULT_USER;
	private String password = DefaultValues.DEFAULT_PASSWORD;
	private String database = DefaultValues.DEFAULT_DATABASE;
	private String host = DefaultValues.DEFAULT_HOST;
	private int port = DefaultValues.DEFAULT_PORT;
	/**
	 * protocol and url have no default and stay null until set.
	 */
	private String protocol;
	private String url;
	private boolean readOnly = DefaultValues.DEFAULT_READ_ONLY;
	private boolean autoCommit = DefaultValues.DEFAULT_AUTO_COMMIT;
	private String securityLevel = DefaultValues.DEFAULT_SECURITY_LEVEL.toString();
	private String caCertificate = DefaultValues.DEFAULT_CA_CERT_PATH;

	public NzDatasource() {
	}

	/**
	 * Only the name is taken from the argument; every other property keeps its default.
	 */
	public NzDatasource(String name) {
		this.name = name;
	}

	/**
	 * Opens a new connection with these properties.
	 */
	public Connection getConnection() throws SQLException {
		// The connection is built from this instance and then opened. If open throws, the
		// SQLException propagates and no connection is returned.
		NzConnection connection = new NzConnection(this);
		connection.open();
		return connection;
	}

	/**
	 * Copies every property of this data source into the given one.
	 */
	public void copyTo(NzDatasource datasource) {
		// Overwrites all of the target's fields, the name included, so afterwards both objects
		// carry the same name. NzDatasourceFactory.addDatasource would reject the target under
		// that name if this one is already registered. Strings are shared references, which is
		// harmless because they are immutable.
		datasource.name = name;
		datasource.description = description;
		datasource.batchSize = batchSize;
		datasource.loginTimeout = loginTimeout;
		datasource.logLevel = logLevel;
		datasource.loggerType = loggerType;
		datasource.logDirPath = logDirPath;
		datasource.user = user;
		datasource.password = password;
		datasource.database = database;
		datasource.host = host;
		datasource.port = port;
		datasource.protocol = protocol;
		datasource.url = url;
		datasource.readOnly = readOnly;
		datasource.autoCommit = autoCommit;
		datasource.securityLevel = securityLevel;
		datasource.caCertificate = caCertificate;
	}

	/**
	 * The accessors do no checking: a setter stores nulls, negative ports or any text. Values that
	 * come from text are checked only in NzDatasourceFactory.setDatasourceProperty.
	 */
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getBatchSize() { return batchSize; }
	public void setBatchSize(int batchSize) { this.batchSize = batchSize; }
	public int getLoginTimeout() { return loginTimeout; }
	public void setLoginTimeout(int loginTimeout) { this.loginTimeout = loginTimeout; }
	public String getLogLevel() { return logLevel; }
	public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
	public String getLoggerType() { return loggerType; }
	public void setLoggerType(String loggerType) { this.loggerType = loggerType; }
	public String getLogDirPath() { return logDirPath; }
	public void setLogDirPath(String logDirPath) { this.logDirPath = logDirPath; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getDatabase() { return database; }
	public void setDatabase(String database) { this.database = database; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public boolean isAutoCommit() { return autoCommit; }
	public void setAutoCommit(boolean autoCommit) { this.autoCommit = autoCommit; }
	public String getSecurityLevel() { return securityLevel; }
	public void setSecurityLevel(String securityLevel) { this.securityLevel = securityLevel; }
	public String getCaCertificate() { return caCertificate; }
	public void setCaCertificate(String caCertificate) { this.caCertificate = caCertificate; }

	public int getSocketBufferSize() {
		return SOCKET_BUFFER_SIZE;
	}
}
