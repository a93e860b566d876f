/*
 * Names the two log file formats; getDefault picks TEXT and getLoggerType parses a name.
 */
package org.cytevio.logging;

/**
 * The kinds of log file a connection can write.
 */
public enum LoggerType {
	TEXT, HTML;

	public static LoggerType getDefault() {
		return TEXT;
	}

	/**
	 * Reads the type in any case.
	 */
	public static LoggerType getLoggerType(String type) {
		return valueOf(type.trim().toUpperCase());
	}
}
