/*
 * Hands out loggers: the shared TEMP_LOGGER for level OFF, otherwise a new HTML logger for HTML
 * and a text logger for any other type, null included, each initialised before it is returned.
 */
package org.cytevio.logging;

/**
 * Gives each connection its logger: one that discards everything for level OFF, else a text or
 * HTML logger writing a new file in the log directory.
 */
public class LoggerFactory {

	public static final LoggerFactory LOGGER_FACTORY = new LoggerFactory();

	public Logger getLogger(LoggerType type, LogLevel level, String logDir) {
		if (level == LogLevel.OFF) {
			return Logger.TEMP_LOGGER;
		}
		Logger logger = type == LoggerType.HTML ? new HtmlLogger(level, logDir) : new TextLogger(level, logDir);
		logger.init();
		return logger;
	}
}
