/*
 * Subclasses supply the file extension and call generateFileName to set fileName before writing.
 * The level is fixed at construction, while fileName stays null until that call.
 */
package org.cytevio.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the text and HTML loggers share: the level, the log file's name and the formatting of time
 * stamps and parameters.
 */
public abstract class BaseLogger implements Logger {

	/**
	 * Shared by every logger in the JVM, so two loggers created in the same second of one process
	 * still get distinct names.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	protected final LogLevel level;
	protected String fileName;
	private final String logDirPath;

	public BaseLogger(LogLevel level, String logDirPath) {
		this.level = level;
		this.logDirPath = logDirPath;
	}

	protected abstract String getExtension();

	/**
	 * Names the log file in the log directory (the default one when none is set), made unique by
	 * time, process and a counter; the given name, when not null, is used as its prefix.
	 */
	protected void generateFileName(String prefix) {
		// A null or blank log directory falls back to Logger.defaultPath, and missing directories
		// are created. The name is prefix_time_pid_counter.extension, with "nzjdbc" as the prefix
		// when none is given.
		String dir = (logDirPath == null || logDirPath.trim().length() == 0) ? Logger.defaultPath : logDirPath;
		new File(dir).mkdirs();
		String name = (prefix == null ? "nzjdbc" : prefix) + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_"
				+ ProcessHandle.current().pid() + "_" + COUNTER.incrementAndGet() + "." + getExtension();
		fileName = new File(dir, name).getPath();
	}

	protected String timeStamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * A single parameter prints as itself, several as "[a, b]"; a null array gives "null".
	 */
	protected String getParameterString(Object... params) {
		if (params == null) {
			return "null";
		}
		if (params.length == 1) {
			return String.valueOf(params[0]);
		}
		return Arrays.toString(params);
	}
}
