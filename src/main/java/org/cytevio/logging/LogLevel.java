/*
 * The constants' declaration order is the order the comparison uses, so adding or reordering
 * constants changes which messages are written. The default level, OFF, writes nothing.
 */
package org.cytevio.logging;

/**
 * Log levels, from the most detailed to none: ENTRY_EXIT &lt; DEBUG &lt; INFO &lt; FATAL &lt; OFF. A
 * message is written when its level is greater than or equal to the configured one.
 */
public enum LogLevel {
	ENTRY_EXIT, DEBUG, INFO, FATAL, OFF;

	public static LogLevel getDefault() {
		return OFF;
	}

	/**
	 * FATAL.greaterThanEqualTo(INFO) is true, while DEBUG.greaterThanEqualTo(INFO) is false.
	 */
	public boolean greaterThanEqualTo(LogLevel level) {
		return compareTo(level) >= 0;
	}
}
