package org.cytevio.logging;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.cytevio.Driver;

/**
 * The TextLogger outputs the log into a log file as
 * plain text. Each column of a log line has a fixed
 * width: shorter values are padded with spaces and
 * longer values are truncated and marked with "..".
 */
public class TextLogger extends BaseLogger {
    /**
     * Stays null if the log file cannot be created; every log method checks for null before
     * writing.
     */
    private PrintWriter writer;
    /**
     * Separator printed between fixed-width columns.
     */
    private static final String TAB = "  ";
    /**
     * Column widths in characters. For example, a 4-character class name in the 18-wide class
     * column is followed by 14 spaces.
     */
    private static final int TIMESTAMP_LENGTH = 20;
    private static final int CLASS_LENGTH = 18;
    private static final int METHOD_LENGTH = 20;
    private static final int LEVEL_LENGTH = 8;
    private static final int THREAD_ID_LENGTH = 10;

    /**
     * Creates a new text logging mechanism with the given log level set.
     * Any log below the level will not be logged. The log file will be
     * placed inside the specified directory. For example if the given
     * level is {@link LogLevel#ENTRY_EXIT}, then ENTRY/EXIT logs will be output.
     *
     *
     * @param level Log level to use.
     * @param logDirPath Path to the directory where files will be created.
     * @see LogLevel
     * @see Logger
     */
    public TextLogger(LogLevel level, String logDirPath) {
        super(level, logDirPath);
    }

    @Override
    protected String getExtension() {
        return "log";
    }

    public void init() {
        if (fileName == null ||
                fileName.trim().length() == 0) generateFileName(null);
        try {
            // FileOutputStream replaces any existing file content. With autoflush on, each println
            // flushes, and since every entry ends in println, each complete line reaches the file.
            writer = new PrintWriter(new FileOutputStream(fileName), true);
            writer.println("Operating System: " + Logger.OS);
            writer.println("Machine Architecture: " + Logger.MACHINE_ARCH);
            writer.println("OS version: " + Logger.OS_VERSION);
            writer.println("JRE version: " + Logger.JRE_VERSION);
            writer.println("Driver Version: " + Driver.getVersion());
            writer.println("CLASSPATH: '" + System.getenv("CLASSPATH") + "'");
            writer.println("JAVA_HOME: '" + System.getenv("JAVA_HOME") + "'");
            writer.println();
        } catch (FileNotFoundException e) {
        }
    }


    public void entry(Class klass, String method) {
        // The cast passes a one-element array holding null, not a null array.
        entry(klass, method, (Object)null);
    }

    @Override
    public synchronized void entry(Class klass, String method, Object...params) {
        if (LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level) &&
                writer != null) {
            writeLog(klass, method, "ENTRY");
            // The parameter text finishes the line begun by writeLog's column prefix.
            writer.println(getParameterString(params));
        }
    }

    /**
     * Prints the fixed-width prefix without a line end. Each caller must finish the line with
     * println.
     */
    private void writeLog(Class klass, String method, String logType) {
        print(timeStamp(), TIMESTAMP_LENGTH);
        writer.print(TAB);
        print("["+Thread.currentThread().hashCode()+"]", THREAD_ID_LENGTH);
        writer.print(TAB);
        print(klass.getSimpleName(), CLASS_LENGTH);
        writer.print(TAB);
        print(method, METHOD_LENGTH);
        writer.print(TAB);
        print("[" + logType + "]", LEVEL_LENGTH);
        writer.print(TAB);
    }

    public synchronized void debug(Class klass, String method, Object message) {
        if (LogLevel.DEBUG.greaterThanEqualTo(this.level) &&
                writer != null) {
            writeLog(klass, method, "DEBUG");
            writer.println(message);
        }
    }

    public synchronized void info(Class klass, String method, Object message) {
        if (LogLevel.INFO.greaterThanEqualTo(this.level) &&
                writer != null) {
            writeLog(klass, method, "INFO");
            writer.println(message);
        }
    }

    @Override
    public synchronized void fatal(Class klass, String method, Object message) {
        if (LogLevel.FATAL.greaterThanEqualTo(this.level) &&
                writer != null) {
            writeLog(klass, method, "FATAL");
            writer.println(message);
        }
    }

    @Override
    public synchronized void fatal(Class klass, String method, Throwable throwable) {
        if (LogLevel.FATAL.greaterThanEqualTo(this.level) &&
                writer != null) {
            writeLog(klass, method, "FATAL");
            // Prints the literal newlines plus the line end, giving blank lines that set the stack
            // trace apart from the row.
            writer.println("\n\n");
            throwable.printStackTrace(writer);
            writer.println("\n\n");
        }
    }

    @Override
    public synchronized void exit(Class klass, String method) {
        if (LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level) &&
                writer != null) {
            writeLog(klass, method, "EXIT");
            writer.println();
        }
    }

    @Override
    public synchronized void exit(Class klass, String method, Object returnParam) {
        if (LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level) &&
                writer != null) {
            writeLog(klass, method, "EXIT");
            writer.println(getParameterString(returnParam));
        }
    }

    @Override
    public void close() {
        if (writer != null) writer.close();
    }

    /**
     * Trims the value, then pads it with spaces or cuts it to exactly length characters. A null
     * value prints nothing. For example, a 21-character name in the 18-wide column keeps its first
     * 16 characters followed by "..".
     */
    private void print(Object message, int length) {
        if (message == null) return;
        String _message = message.toString().trim();
        int len = _message.length();
        if (len > length) {
            // Two characters are reserved for the "..", so length must be at least 2.
            _message = _message.substring(0, length-2);
            writer.print(_message + "..");
        } else if (len < length) {
            int diff = length - len;
            writer.print(_message);
            for(int i = 0; i < diff; i++) {
                writer.print(" ");
            }
        } else {
            writer.print(_message);
        }
    }

}
