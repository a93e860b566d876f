package org.cytevio.logging;

/**
 * Defines the base methods for any logger implementation.
 */
public interface Logger {

    /**
     * JRE version
     */
    public static final String JRE_VERSION = System.getProperty("java.runtime.version");

    /**
     * Machine architecture
     */
    public static final String MACHINE_ARCH = System.getProperty("os.arch");

    /**
     * OS version
     */
    public static final String OS_VERSION = System.getProperty("os.version");

    /**
     * OS name in lower case
     */
    public static final String OS = System.getProperty("os.name").toLowerCase();

    /**
     * Line separator
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * File separator
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Default path for output directory of log files.
     */
    public static final String defaultPath = OS.startsWith("windows") ?
                "c:" : "/tmp";

    /**
     * Logger that discards everything written to it.
     */
    public static final Logger TEMP_LOGGER =  new Logger() {
        // Every method of this logger does nothing. Callers can hold it in place of a real logger
        // and call any method without null or level checks.
        @Override
        public void init() {
        }

        // There is no file or handle, so there is nothing to release.
        @Override
        public void close() {
        }

        @Override
        public void entry(Class klass, String method) {
        }

        // The params array is never read, so the arguments' toString methods are never called.
        @Override
        public void entry(Class klass, String method, Object... params) {
        }

        // The message is not converted to text, so its toString never runs.
        @Override
        public void debug(Class klass, String method, Object message) {
        }

        @Override
        public void info(Class klass, String method, Object message) {
        }

        @Override
        public void fatal(Class klass, String method, Object message) {
        }

        // The throwable is ignored, so a null value has no effect here.
        @Override
        public void fatal(Class klass, String method, Throwable throwable) {
        }

        @Override
        public void exit(Class klass, String method) {
        }

        // The return value is never read or formatted.
        @Override
        public void exit(Class klass, String method, Object returnParam) {
        }
    };

    /**
     * Initializes the logger such as create files/folders
     * for writing logs.
     */
    public void init() ;

    /**
     * Logs entry to an entry point without arguments
     * @param klass Class to which the method belongs
     * @param method Method name to be log
     */
    public void entry(Class klass, String method);

    /**
     * Logs entry to an entry point and its arguments
     * @param klass Class to which the method belongs
     * @param method Method name to be log
     * @param params Parameters passed to this method
     */
    public void entry(Class klass, String method, Object...params);

    /**
     * Logs information which is generally used for debugging an application.
     * @param klass Class to which the method belongs
     * @param method Method name to be log
     * @param message Some information in string format
     */
    public void debug(Class klass, String method, Object message);

    /**
     * Logs general information about the program execution.
     * @param klass Class to which the method belongs
     * @param method Method name to be log
     * @param message The message or Object
     */
    public void info(Class klass, String method, Object message);

    /**
     * Logs information which is used for fatal errors that the program encounters.
     *
     * @param klass Class to which the method belongs
     * @param method Method name to be log
     * @param message The message or Object
     */
    public void fatal(Class klass, String method, Object message);

    /**
     * Logs information for fatal exceptions (which the program does not expect and hence cannot recover from)
     * For example {@link NullPointerException}.
     *
     *
     * @param klass Class to which the method belongs
     * @param method Method name to be log
     * @param e The throwable/exception object
     */
    public void fatal(Class klass, String method, Throwable e);


    /**
     * Logs exit from a point without any return type.
     *
     * @param klass Class to which the method belongs
     * @param method Method name to be log
     */
    public void exit(Class klass, String method);

    /**
     * Logs exit from a point with certain return type.
     *
     * @param klass Class to which the method belongs
     * @param method Method name to be log
     * @param returnParam Return object value
     */
    public void exit(Class klass, String method, Object returnParam);


    /**
     * Closes any handles used for logging and flushes data to files.
     */
    public void close();
}
