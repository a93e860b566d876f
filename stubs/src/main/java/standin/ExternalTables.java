/*
 * Part of the stand-in server (StandInServer, through its handleSpecial hook): the external tables,
 * with the client as the only place of the data (REMOTESOURCE 'JDBC').
 *   INSERT INTO t [(cols)] SELECT * FROM EXTERNAL 'file' [(defs)] USING (options)   remote load
 *   CREATE EXTERNAL TABLE 'file' USING (options) AS SELECT ...                      remote unload
 * Options: DELIMITER ('|'), NULLVALUE (''), MAXERRORS (0), LOGDIR, REMOTESOURCE. A load asks for the
 * data ('l'), inserts the rows one at a time through H2 with parameters (a failed load leaves nothing)
 * and sends its logs ('e'), named table.database.nzlog / .nzbad under LOGDIR. An unload sends the rows
 * of the SELECT ('u', 'U'). remoteLoads(server) counts the loads a server asked for, for tests.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Buf;
import standin.StandInServer.Session;

public final class ExternalTables {

	private static final Pattern LOAD = Pattern.compile("INSERT\\s+INTO\\s+([^\\s(]+)\\s*(?:\\(([^)]*)\\))?\\s*SELECT\\s+\\*"
			+ "\\s+FROM\\s+EXTERNAL\\s+'((?:[^']|'')*)'.*?\\bUSING\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern UNLOAD = Pattern.compile("CREATE\\s+EXTERNAL\\s+TABLE\\s+'((?:[^']|'')*)'\\s*USING\\s*\\((.*?)\\)"
			+ "\\s*AS\\s+(SELECT\\b.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern OPTION = Pattern.compile("(\\w+)\\s+('(?:[^']|'')*'|[^\\s)]+)");
	private static final Map<StandInServer, AtomicInteger> LOADS = Collections.synchronizedMap(new WeakHashMap<>());

	private ExternalTables() {
	}

	/** How many remote loads ('l') the server has asked for. */
	public static int remoteLoads(StandInServer server) {
		AtomicInteger n = LOADS.get(server);
		return n == null ? 0 : n.get();
	}

	/** Answers a remote load or unload and returns true; false for any other statement. */
	static boolean handle(Session s, String sql) throws SQLException, IOException {
		Matcher m = LOAD.matcher(sql);
		if (m.matches()) {
			load(s, m.group(1), m.group(2), unquote(m.group(3)), options(m.group(4)));
			return true;
		}
		m = UNLOAD.matcher(sql);
		if (m.matches()) {
			unload(s, unquote(m.group(1)), options(m.group(2)), m.group(3));
			return true;
		}
		return false;
	}

	private static void load(Session s, String table, String columns, String file, Map<String, String> o)
			throws SQLException, IOException {
		String delimiter = o.getOrDefault("DELIMITER", "|"), nullValue = o.getOrDefault("NULLVALUE", "");
		int maxErrors = Integer.parseInt(o.getOrDefault("MAXERRORS", "0"));
		Connection h2 = s.h2();
		int n;
		try (Statement st = h2.createStatement(); ResultSet rs = st.executeQuery(
				"SELECT " + (columns == null ? "*" : columns) + " FROM " + table + " WHERE 1 = 0")) {
			n = rs.getMetaData().getColumnCount();
		}
		String insertSql = "INSERT INTO " + table + (columns == null ? "" : " (" + columns + ")") + " VALUES ("
				+ "?, ".repeat(n - 1) + "?)";
		try (PreparedStatement insert = h2.prepareStatement(insertSql)) {
			LOADS.computeIfAbsent(s.server(), k -> new AtomicInteger()).incrementAndGet();
			s.send('l', new Buf().str(file));
			s.flush();
			// Blocks (int32 1, n, bytes) until int32 3; int32 2 brings the client's reason and ends it.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int state = s.readInt(); state != 3; state = s.readInt()) {
				byte[] block = s.readBytes(s.readInt());
				if (state == 2) {
					throw new SQLException(new String(block, UTF_8));
				}
				data.writeBytes(block);
			}
			StringBuilder bad = new StringBuilder(), log = new StringBuilder();
			int rows = 0, rejected = 0, line = 0;
			boolean auto = h2.getAutoCommit(), done = false;
			h2.setAutoCommit(false);
			Savepoint start = h2.setSavepoint();
			try {
				for (String text : (Iterable<String>) data.toString(UTF_8).lines()::iterator) {
					line++;
					String[] f = text.split(Pattern.quote(delimiter), -1);
					try {
						if (f.length != n) {
							throw new SQLException("expected " + n + " fields, found " + f.length);
						}
						for (int i = 0; i < n; i++) {
							insert.setString(i + 1, f[i].equals(nullValue) ? null : f[i]);
						}
						rows += insert.executeUpdate();
					} catch (SQLException e) {
						bad.append(text).append('\n');
						log.append("line ").append(line).append(": ").append(StandInServer.firstLine(e)).append('\n');
						if (++rejected > maxErrors) {
							break;
						}
					}
				}
				log.append("Load of '").append(file).append("' into ").append(table).append(": ").append(rows)
						.append(" rows loaded, ").append(rejected).append(" rows rejected\n");
				String name = table + "." + s.database() + ".";
				sendLog(s, o.get("LOGDIR"), name + "nzlog", log);
				if (rejected > 0) {
					sendLog(s, o.get("LOGDIR"), name + "nzbad", bad);
				}
				if (rejected > maxErrors) {
					s.send('x', new Buf());
					throw new SQLException("External table load aborted: " + rejected + " rows rejected, more than MAXERRORS "
							+ maxErrors + " (see the nzlog log)");
				}
				done = true;
				s.sendComplete("INSERT 0 " + rows);
			} finally {
				if (!done) {
					h2.rollback(start);
				}
				h2.setAutoCommit(auto);
			}
		}
	}

	/** 'e': the log's name, its client file name (LOGDIR joined with the name), int32 1, int32 n, n bytes. */
	private static void sendLog(Session s, String logDir, String name, CharSequence text) throws IOException {
		byte[] b = text.toString().getBytes(UTF_8);
		s.send('e', new Buf().str(name.substring(name.lastIndexOf('.') + 1)).str(new File(logDir, name).getPath())
				.i32(1).i32(b.length).raw(b));
	}

	private static void unload(Session s, String file, Map<String, String> o, String select) throws SQLException, IOException {
		String delimiter = o.getOrDefault("DELIMITER", "|"), nullValue = o.getOrDefault("NULLVALUE", "");
		try (Statement st = s.h2().createStatement(); ResultSet rs = st.executeQuery(select)) {
			int n = rs.getMetaData().getColumnCount();
			s.send('u', new Buf().str(file));
			StringBuilder rows = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= n; i++) {
					String v = rs.getString(i);
					rows.append(i > 1 ? delimiter : "").append(v == null ? nullValue : v);
				}
				rows.append('\n');
				if (rows.length() >= 65536) {
					sendBlock(s, rows);
				}
			}
			if (rows.length() > 0) {
				sendBlock(s, rows);
			}
			s.send('U', new Buf().i32(3));
		}
		s.sendComplete("CREATE EXTERNAL TABLE");
	}

	private static void sendBlock(Session s, StringBuilder rows) throws IOException {
		byte[] b = rows.toString().getBytes(UTF_8);
		s.send('U', new Buf().i32(1).i32(b.length).raw(b));
		rows.setLength(0);
	}

	private static Map<String, String> options(String text) throws SQLException {
		Map<String, String> o = new HashMap<>();
		for (Matcher m = OPTION.matcher(text); m.find();) {
			o.put(m.group(1).toUpperCase(Locale.ROOT), unquote(m.group(2)));
		}
		if (!"JDBC".equalsIgnoreCase(o.get("REMOTESOURCE"))) {
			throw new SQLException("the stand-in has no files of its own: an external table needs REMOTESOURCE 'JDBC'");
		}
		return o;
	}

	private static String unquote(String v) {
		return v.startsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'") : v;
	}
}
