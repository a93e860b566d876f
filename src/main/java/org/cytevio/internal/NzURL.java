/*
 * Turns a JDBC URL plus a Properties object into a populated NzDatasource. parse() splits the URL
 * on '?', '&' and ';'. The first token carries scheme, host or dsn, and database, and goes to
 * parseFirstPart. The remaining tokens are key=value options handled by parsesSecondPart.
 * getDatasource returns null until parse() has been called, and each call builds a fresh
 * datasource.
 */
package org.cytevio.internal;

import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.cytevio.Driver;
import org.cytevio.datasource.NzDatasource;

public class NzURL {
	private final String url;
	private final Properties properties;
	private NzDatasource datasource;
	private boolean isParsed;
	
	public NzURL(String url, Properties properties) {
		this.url = url;
		this.properties = properties;
	}
	
	public String getUrl() {
		return url;
	}
	
	public NzDatasource getDatasource() {
		return datasource;
	}
	
	public void parse() throws SQLException {
		this.datasource = new NzDatasource();
		String user = properties.getProperty("user");
		String password = properties.getProperty("password");
		StringTokenizer st = new StringTokenizer(this.url, "?&;");
		boolean first = true;
		// Sized for every token including the first, which is never stored here, so the last slot
		// stays null; parsesSecondPart skips null entries for that reason.
		String[] secondPart = new String[st.countTokens()];
		byte count = 0;
		while(st.hasMoreTokens()) {
			String part = st.nextToken();
			if(first) {
				parseFirstPart(part, datasource);
				first = false;
			} else {
				secondPart[count++] = part;
			}
		}
		parsesSecondPart(secondPart, datasource);
		// A user and a password must each come from either the properties or the URL/dsn; a
		// missing user is reported before a missing password.
		if(user == null && datasource.getUser() == null) {
			throw new SQLException("Invalid Username", "28000");
		} else if(password == null && datasource.getPassword() == null) {
			throw new SQLException("Invalid Password", "28000");
		}
		// Credentials from the properties are applied last, so they override any user or password
		// set by the URL or a dsn.
		if(user != null) {
			datasource.setUser(user);
		}
		if(password != null) {
			datasource.setPassword(password);
		}
		datasource.setUrl(this.url);
		this.isParsed = true;
	}

	private void parseFirstPart(String part, NzDatasource dsnToUpdate) throws SQLException {
		String[] tokens = part.split("//|/");
		String protocol = null;
		NzDatasource dsn = null;
		for(int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			String[] pair;
			switch(i) {
			case 0: 
				pair = token.split(":");
				if(pair.length == 2 && pair[0].equals("jdbc") && pair[1].equals("cytevio")) {
					protocol = pair[1];
				} else {
					throw new SQLException("Invalid URL format", "08001");
				}
				break;
			case 1:
				if(token.indexOf('=') > 0) {
					// The dsn= form may not be followed by a database segment, so more than two
					// tokens is an error here.
					if(tokens.length >= 3) {
						throw new SQLException("Invalid URL format", "08001");
					}
					pair = token.split("=");
					if(pair.length == 2 && pair[0].equalsIgnoreCase("dsn")) {
						dsn = Driver.getDatasource(pair[1]);
						if(dsn == null) {
							throw new SQLException("Datasource name not found '" + pair[1] + "'.", "IM002");
						}
						dsn.copyTo(dsnToUpdate);
					} else {
						throw new SQLException("Invalid URL format", "08001");
					}
				} else if(token.indexOf(':') >= 0) {
					pair = token.split(":");
					if(pair.length != 2) {
						throw new SQLException("Invalid URL format", "08001");
					}
					dsnToUpdate.setHost(pair[0]);
					try {
					dsnToUpdate.setPort(Integer.parseInt(pair[1]));
					} catch(NumberFormatException exception) {
						throw new SQLException("Invalid value for port '" + pair[1] + "'.", "08001");
					}
					
				} else {
					dsnToUpdate.setHost(token);
				}
				break;
			case 2: 
				dsnToUpdate.setDatabase(token);
				break;
			
			default: throw new SQLException("Invalid URL format", "08001");			
			}
		}
		// Reached only when token 0 passed validation, so on success the protocol is always
		// "cytevio".
		dsnToUpdate.setProtocol(protocol);
	}
	
	/**
	 * Entries that do not split into exactly two parts on '=' are ignored without error; "a=b=c"
	 * and "flag" are both skipped.
	 */
	private void parsesSecondPart(String[] parts, NzDatasource dsnToUpdate) throws SQLException {
		for(int i = 0; i < parts.length; i++) {
			String part = parts[i];
			String[] property;
			if(part != null) {
				property = part.split("=");
				if(property.length == 2) {
					String key = property[0];
					String value = property[1];
					if(key.equalsIgnoreCase("dsn")) {
						NzDatasource dsn = Driver.getDatasource(value);
						if(dsn == null) {
							throw new SQLException("Datasource name not found '" + value + "'.", "IM002");
						}
						// A dsn option loads the named datasource but restores the host, port,
						// database and protocol already parsed from the first part, so those URL
						// values win over the dsn's.
						String host = dsnToUpdate.getHost();
						int port = dsnToUpdate.getPort();
						String database = dsnToUpdate.getDatabase();
						String protocol = dsnToUpdate.getProtocol();
						dsn.copyTo(dsnToUpdate);
						dsnToUpdate.setHost(host);
						dsnToUpdate.setPort(port);
						dsnToUpdate.setDatabase(database);
						dsnToUpdate.setProtocol(protocol);
					} else {
						Driver.setDatasourceProperty(dsnToUpdate, key, value);
					}
				}
			}
		}
	}
	
	/**
	 * Parses two sample URLs with fixed credentials and prints each resulting datasource or the
	 * stack trace of the failure.
	 */
	public static void main(String[] args) {
		Properties properties = new Properties();
		properties.setProperty("user", "admin");
		properties.setProperty("password", "password");
		
		String[] urls = new String[] {
				"jdbc:cytevio://localhost:8888/system?dsn=test;batchsize=100;logintimeout=10",
				"jdbc:cytevio://dsn=test?batchsize=100;logintimeout=10"
		};
			
		for(int i = 0; i < urls.length; i++) {
			System.out.println("\n\nURL" + urls[i] + "\n");
			NzURL url = new NzURL(urls[i], properties);
			try {
				url.parse();
				System.out.println(url.getDatasource());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
