/*
 * Writes log records as rows of an HTML table in a RandomAccessFile, so the file stays a complete
 * page that a browser can open at any time. init picks the file name, creates writeLock and opens
 * the file; then startFile writes the head, an environment table and the header row of the log
 * table. Each logging method checks the level and that the file is open, then calls writeHTMLlog
 * while holding writeLock. writeHTMLlog writes one row followed by the closing tail, then seeks
 * back so the next row overwrites that tail. An IOException leaves the row unwritten and is not
 * reported.
 */
package org.cytevio.logging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.cytevio.Driver;

/**
 * The HtmlLogger is designed to facilitate readability of logs by
 * presenting them in HTML format, so they can be viewed in browsers.
 */
class HtmlLogger extends BaseLogger {
    /**
     * Stays null if opening failed. Every writing method checks this before writing, so such a
     * logger writes nothing.
     */
    private RandomAccessFile file;

    private static final String HTML_START = "<html>";
    private static final String BODY_START = "<body>";
    private static final String TITLE_START = "<title>";
    private static final String TITLE_END = "</title>";
    private static final String HEAD_START = "<head>";
    private static final String HEAD_END = "</head>";

    private static final String STYLE_START = "<style type=\"text/css\">";
    private static final String STYLE_END = "</style>";
    private static final String TD_CLASS_PROPERTIES =
        "td.p{height:15px; background-color:#ffffff; text-align: left; font-size:12pt}";
    private static final String TD_CLASS_HEADER =
        "td.h{height:15px; color:#ffffff; background-color:#336633;text-align: center; font-size:12pt;}";
    private static final String TD_NORMAL =  "td{height:15px; text-align: center; font-size:11pt}";
    private static final String TD_CLASS_MESSAGE_RIGHT = "td.r{height:15px;text-align: right;font-size:11pt}";
    private static final String TD_CLASS_MESSAGE_LEFT = "td.l{height:15px;text-align: left;font-size:11pt}";
    public Object writeLock;
    /**
     * Byte offset where the closing tail starts. It is updated after the header and after each
     * row, and it is the point where the next write begins.
     */
    private long currentPointer = 0;
    /**
     * With "\n" as separator this is 8+1+7+1+7 = 24 bytes. It closes the log table opened in
     * startFile, then the body and html elements.
     */
    private static final String TAIL =
          "</table>" + LINE_SEPARATOR
        + "</body>" + LINE_SEPARATOR
        + "</html>";



    /**
     * Nothing is opened here. The file exists only after init.
     */
    HtmlLogger(LogLevel level, String logDirPath) {
        super(level, logDirPath);
    }

    @Override
    protected String getExtension() {
        return "html";
    }

    public void init() {
        // A blank or unset name such as "  " triggers generateFileName(null). A name set
        // beforehand is kept.
        if (fileName == null ||
                fileName.trim().length() == 0) generateFileName(null);
        // Must be created before startFile runs, since startFile synchronizes on it. Logging calls
        // reach the lock only when file is non-null, which also happens only inside init.
        writeLock = new Object();

        try {
            // Mode "rw" creates the file if it is absent. On FileNotFoundException, file stays
            // null and every later call does nothing.
            file = new RandomAccessFile(fileName, "rw");
        } catch (FileNotFoundException e) {
        }
        startFile();
    }

    /**
     * Writes one table row and then the closing tail, leaving the file
     * pointer before the tail so the next row overwrites it.
     */
    private void writeHTMLlog(Class klass, String method,
                                String logType, String message) throws IOException {
        // RandomAccessFile.writeBytes keeps only the low byte of each char, so characters above
        // 255 are not stored intact.
        file.writeBytes("<tr>" + LINE_SEPARATOR);
        file.writeBytes("<td>" + timeStamp() + "</td>" + LINE_SEPARATOR);
        // The thread's hashCode serves as the Thread ID column, shown in brackets, e.g. "[12345]".
        file.writeBytes("<td>["+ Thread.currentThread().hashCode() + "]" +
                "</td>" + LINE_SEPARATOR);
        file.writeBytes("<td>" + klass.getSimpleName() + "</td>" + LINE_SEPARATOR);
        // Only the method name is escaped here. The message must arrive already escaped or already
        // HTML, which is why callers escape it themselves.
        file.writeBytes("<td>" + escape(method) + "</td>" + LINE_SEPARATOR);
        file.writeBytes("<td>" + logType + "</td>" + LINE_SEPARATOR);
        file.writeBytes("<td class=\"l\">" + message + "</td>" + LINE_SEPARATOR);
        file.writeBytes("</tr>" + LINE_SEPARATOR);
        // Example: if the row ends at offset 900, the 24-byte tail goes to 900..923 and the
        // pointer returns to 900. A following 300-byte row then covers that tail and its own tail
        // starts at 1200.
        currentPointer = file.getFilePointer();
        file.writeBytes(TAIL);
        file.seek(currentPointer);
    }

    public void entry(Class klass, String method) {
        // The cast makes params an array holding one null element, not a null array.
        entry(klass, method, (Object)null);
    }

    public void entry(Class klass, String method, Object...params) {
        // The level and file checks run outside the lock. Only building the text and writing
        // happen under it.
        if (LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level) &&
                file != null) {

            // The row, tail and seek must not interleave with another thread's, or rows would mix
            // and the tail would land mid-table.
            synchronized (writeLock) {
                try {
                    String message = getParameterString(params);
                    writeHTMLlog(klass, method, "ENTRY", escape(message));
                } catch (IOException e) {
                }
            }
        }
    }

    public void debug(Class klass, String method, Object message) {
        if (LogLevel.DEBUG.greaterThanEqualTo(this.level) &&
                file != null) {
            synchronized (writeLock) {
                try {
                    writeHTMLlog(klass, method, "DEBUG", escape(String.valueOf(message)));
                } catch (IOException e) {
                }
            }
        }
    }

    public void info(Class klass, String method, Object message) {
        if (LogLevel.INFO.greaterThanEqualTo(this.level) &&
                file != null) {
            synchronized (writeLock) {
                try {
                    writeHTMLlog(klass, method, "INFO", escape(String.valueOf(message)));
                } catch (IOException e) {
                }
            }
        }
    }

    public void fatal(Class klass, String method, Object message) {
        if (LogLevel.FATAL.greaterThanEqualTo(this.level) &&
                file != null) {
            synchronized (writeLock) {
                try {
                    writeHTMLlog(klass, method, "FATAL", escape(String.valueOf(message)));
                } catch (IOException e) {
                }
            }
        }
    }

    public void fatal(Class klass, String method, Throwable throwable) {
        if (LogLevel.FATAL.greaterThanEqualTo(this.level) &&
                file != null) {
            synchronized (writeLock) {
                try {
                    // getTable escapes each line itself and returns table markup, so its result is
                    // passed on without another escape.
                    writeHTMLlog(klass, method, "FATAL", getTable(throwable));
                } catch (IOException e) {
                }
            }
        }
    }

    public void exit(Class klass, String method) {
        if (LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level) &&
                file != null) {
            synchronized (writeLock) {
                try {
                    writeHTMLlog(klass, method, "EXIT", "");
                } catch (IOException e) {
                }
            }
        }
    }

    public void exit(Class klass, String method, Object returnParam) {
        if (LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level) &&
                file != null) {
            synchronized (writeLock) {
                try {
                    // A null return value gives an empty cell rather than the text "null" that
                    // escape would produce.
                    writeHTMLlog(klass, method, "EXIT", returnParam == null ? "" : escape(returnParam.toString()));
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * No tail is written here, because every write already left a complete tail in the file.
     */
    public void close() {
        if (file == null) return;
        try {
            file.close();
        } catch (IOException e) {
        }
    }

    private void startFile() {
        // Returns before touching writeLock, so a failed open never reaches the lock.
        if (file == null) return;
        synchronized (writeLock) {
            try {
                file.writeBytes(HTML_START + LINE_SEPARATOR);
                file.writeBytes(HEAD_START + LINE_SEPARATOR);
                    file.writeBytes(STYLE_START + LINE_SEPARATOR);
                        file.writeBytes(TD_CLASS_HEADER + LINE_SEPARATOR);
                        file.writeBytes(TD_CLASS_PROPERTIES + LINE_SEPARATOR);
                        file.writeBytes(TD_NORMAL + LINE_SEPARATOR);
                        file.writeBytes(TD_CLASS_MESSAGE_RIGHT + LINE_SEPARATOR);
                        file.writeBytes(TD_CLASS_MESSAGE_LEFT + LINE_SEPARATOR);
                    file.writeBytes(STYLE_END + LINE_SEPARATOR);
                    file.writeBytes(TITLE_START + LINE_SEPARATOR);
                        file.writeBytes("Cytevio JDBC Log File" + LINE_SEPARATOR);
                    file.writeBytes(TITLE_END + LINE_SEPARATOR);
                file.writeBytes(HEAD_END + LINE_SEPARATOR);
                file.writeBytes(BODY_START + LINE_SEPARATOR);
                    // This first table lists the environment and is closed before the log table
                    // starts. The log table itself is closed only by TAIL.
                    file.writeBytes("<table width='100%'>" + LINE_SEPARATOR);
                        file.writeBytes("<tr><td class='p'>Operating System: " + OS + "</td></tr>" + LINE_SEPARATOR);
                        file.writeBytes("<tr><td class='p'>Machine Architecture: " + MACHINE_ARCH + "</td></tr>" + LINE_SEPARATOR);
                        file.writeBytes("<tr><td class='p'>OS version: " + OS_VERSION + "</td></tr>" + LINE_SEPARATOR);
                        file.writeBytes("<tr><td class='p'>JRE version: " + JRE_VERSION + "</td></tr>" + LINE_SEPARATOR);
                        file.writeBytes("<tr><td class='p'>Driver version: " + Driver.getVersion() + "</td></tr>" + LINE_SEPARATOR);
                        // getenv returns null for an unset variable, and escape turns that into
                        // the text, e.g. "CLASSPATH: 'null'".
                        file.writeBytes("<tr><td class='p'>CLASSPATH: '" + escape(System.getenv("CLASSPATH")) + "'</td></tr>" + LINE_SEPARATOR);
                        file.writeBytes("<tr><td class='p'>JAVA_HOME: '" + escape(System.getenv("JAVA_HOME")) + "'</td></tr>" + LINE_SEPARATOR);
                    file.writeBytes("</table>" + LINE_SEPARATOR);
                    file.writeBytes("<table width='100%' border='1' bordercolor='#336633'>" + LINE_SEPARATOR);
                    file.writeBytes("<tr>" + LINE_SEPARATOR);
                        file.writeBytes("<td width='12%' class='h'><b>Time Stamp</b></td>" + LINE_SEPARATOR);
                        file.writeBytes("<td width='5%' class='h'><b>Thread ID</b></td>" + LINE_SEPARATOR);
                        file.writeBytes("<td width='9%' class='h'><b>Class</b></td>" + LINE_SEPARATOR);
                        file.writeBytes("<td width='8%' class='h'><b>Method</b></td>" + LINE_SEPARATOR);
                        file.writeBytes("<td width='6%' class='h'><b>Level</b></td>" + LINE_SEPARATOR);
                        file.writeBytes("<td width='60%' class='h'><b>Message</b></td>" + LINE_SEPARATOR);
                    file.writeBytes("</tr>" + LINE_SEPARATOR);

                        // Same tail step as in writeHTMLlog, so an empty log is still a closed
                        // page and the first row overwrites this tail.
                        currentPointer = file.getFilePointer();
                        file.writeBytes(TAIL);
                        file.seek(currentPointer);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds a nested table with the message on the first row and one row per stack frame. For
     * example, two frames give three rows. A null message shows as "null".
     */
    private String getTable(Throwable th) {
        if (th == null) {
            return "";
        }
        StringBuffer buff = new StringBuffer("<table height='100%' width='100%' align='center' border='0'>");
        StackTraceElement[] elements = th.getStackTrace();
        buff.append(row(th.getMessage()));
        for (int i = 0; i < elements.length; i++) {
            buff.append(row(elements[i].toString()));
        }
        buff.append("</table>");
        return buff.toString();
    }

    private String row(String message) {
        return "<tr align='left'><td class='l'>" + escape(message) + "</td></tr>";
    }

    /**
     * Null becomes "null" through String.valueOf. The five characters special in HTML text and
     * quoted attributes become entities, so "a<b" becomes "a&lt;b".
     */
    private static String escape(String s) {
        String text = String.valueOf(s);
        // Sized to the input length. Each entity adds extra characters, so the builder grows as
        // needed.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
