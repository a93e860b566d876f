/*
 * A stand-in for the Cytevio database server, for the driver's tests and local runs.
 *
 * It speaks the driver's wire protocol and hands the SQL on to in-memory H2 databases in PostgreSQL
 * mode: one H2 database per database it holds, one H2 connection per client session. It is not the
 * real server: it answers what H2 computes, in the server's forms.
 *
 * Options: --port N (5480; 0 = a free port), --user U --password P (admin / password),
 * --databases a,b (system), --auth password|crypt|md5 (md5), --keystore FILE --storepass PASS (TLS
 * possible), --protocol 2 (answers as an older server that only speaks handshake version 2).
 * Run: mvn -B -q test-compile exec:java@server -Dexec.args="--port 5480"   (prints the port it listens on)
 * Tests: new StandInServer("--port", "0") then start() (returns the port) and stop().
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.digest.UnixCrypt;

public class StandInServer {

	static final Charset LATIN9 = Charset.forName("ISO-8859-15");
	static final int CANCEL_CODE = 80877102;
	private static final AtomicInteger INSTANCES = new AtomicInteger();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String SALT_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./";
	private static final Set<String> WRITES = Set.of("insert", "update", "delete", "merge", "create", "drop",
			"alter", "truncate", "grant", "revoke", "comment");
	private static final Set<String> OBJECTS = Set.of("table", "view", "index", "sequence", "schema", "domain",
			"user", "role", "alias", "trigger", "constant", "synonym", "aggregate", "function", "type", "database");

	// options
	int port = 5480;
	String user = "admin";
	String password = "password";
	List<String> databases = List.of("system");
	String auth = "md5";
	String keystore;
	String storepass;
	int protocol = 3;

	private final int instance = INSTANCES.incrementAndGet();
	private final Map<String, Connection> keepers = new LinkedHashMap<>();
	final Map<Integer, Session> sessions = new ConcurrentHashMap<>(); // logged in, by pid
	private final Set<Session> live = ConcurrentHashMap.newKeySet();
	private final AtomicInteger pids = new AtomicInteger(1000);
	private final AtomicInteger securedSessions = new AtomicInteger();
	private volatile boolean lastSecured;
	private SSLSocketFactory tls;
	private ServerSocket server;
	private Thread acceptor;

	public StandInServer(String... args) {
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			String v = i + 1 < args.length ? args[i + 1] : null;
			if (v == null) {
				throw new IllegalArgumentException("option " + a + " needs a value");
			}
			i++;
			switch (a) {
			case "--port": port = Integer.parseInt(v); break;
			case "--user": user = v; break;
			case "--password": password = v; break;
			case "--databases": databases = Arrays.asList(v.trim().split("\\s*,\\s*")); break;
			case "--auth":
				if (!Set.of("password", "crypt", "md5").contains(v)) {
					throw new IllegalArgumentException("--auth takes password, crypt or md5");
				}
				auth = v;
				break;
			case "--keystore": keystore = v; break;
			case "--storepass": storepass = v; break;
			case "--protocol": protocol = Integer.parseInt(v); break;
			default: throw new IllegalArgumentException("unknown option " + a);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = new StandInServer(args);
		int p = s.start();
		System.out.println("Stand-in server listening on port " + p + " (databases " + s.databases + ")");
		s.acceptor.join();
	}

	/** Makes the databases, binds the port (0 = a free one) and accepts sessions; returns the port. */
	public synchronized int start() throws IOException, SQLException {
		if (keystore != null) {
			try {
				char[] pass = storepass == null ? new char[0] : storepass.toCharArray();
				KeyStore ks = KeyStore.getInstance(new File(keystore), pass);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, pass);
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(kmf.getKeyManagers(), null, null);
				tls = ctx.getSocketFactory();
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException("cannot set up TLS: " + e.getMessage(), e);
			}
		}
		for (String db : databases) {
			Connection c = DriverManager.getConnection(h2Url(db), "sa", "");
			try (Statement st = c.createStatement()) {
				st.execute("create domain if not exists int1 as smallint");
				st.execute("create domain if not exists byteint as smallint");
				st.execute("create table if not exists _v_jdbc_feature(feature smallint, spec_level varchar(10))");
			}
			keepers.put(db, c);
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::acceptLoop, "stand-in-accept-" + server.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	/** Closes the port and every session, and drops the H2 databases. */
	public synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			// already closed
		}
		for (Session s : live) {
			s.close();
		}
		for (Connection c : keepers.values()) {
			try (Statement st = c.createStatement()) {
				st.execute("shutdown");
			} catch (SQLException e) {
				// already gone
			}
		}
		keepers.clear();
	}

	/** Whether the last session that logged in went over TLS. */
	public boolean lastSessionSecured() {
		return lastSecured;
	}

	/** How many sessions have logged in over TLS. */
	public int securedSessionCount() {
		return securedSessions.get();
	}

	/** The H2 URL behind one of the databases (private to this server, so several can run in one JVM). */
	public String h2Url(String database) {
		return "jdbc:h2:mem:" + database + "_" + instance + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";
	}

	/**
	 * The hook for statements the stand-in answers itself beyond its session statements (for example
	 * remote loads and unloads). Called for each statement after the read-only check and before
	 * anything else; return true when the statement has been answered (rows or 'C', or an
	 * SQLException for 'E'). Session offers the framed writers and the raw readers.
	 */
	protected boolean handleSpecial(Session s, String sql) throws SQLException, IOException {
		return ExternalTables.handle(s, sql);
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket sock = server.accept();
				sock.setTcpNoDelay(true);
				Thread t = new Thread(() -> new Session(sock).run(), "stand-in-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// One client connection: the start (section 1), then the query phase (section 2).

	public class Session {
		final Socket plain;
		Socket socket;
		DataInputStream in;
		OutputStream out;
		int pid;
		int key;
		int command = 1;
		String database;
		String userName;
		boolean secured;
		boolean readOnly;
		Connection h2;
		volatile Statement running;

		Session(Socket socket) {
			this.plain = socket;
			this.socket = socket;
			live.add(this);
		}

		public Connection h2() {
			return h2;
		}

		public String database() {
			return database;
		}

		public StandInServer server() {
			return StandInServer.this;
		}

		void run() {
			try {
				in = new DataInputStream(socket.getInputStream()); // unbuffered until the query phase
				out = new BufferedOutputStream(socket.getOutputStream(), 1 << 16);
				int first = in.readInt();
				if (first == 16) {
					cancelRequest();
					return;
				}
				if (!startUp(first)) {
					return;
				}
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 1 << 16));
				queryLoop();
			} catch (EOFException | SocketException | SSLException e) {
				// the client went away, or its TLS handshake failed
			} catch (Exception e) {
				if (!socket.isClosed()) {
					System.err.println("stand-in session " + pid + ": " + e);
				}
			} finally {
				close();
			}
		}

		void close() {
			sessions.remove(pid, this);
			live.remove(this);
			try {
				if (h2 != null) {
					h2.close();
				}
			} catch (SQLException e) {
				// database already shut down
			}
			try {
				socket.close();
				plain.close();
			} catch (IOException e) {
				// already closed
			}
		}

		private void cancelRequest() throws IOException {
			int code = in.readInt();
			int p = in.readInt();
			int k = in.readInt();
			Session target = sessions.get(p);
			if (code == CANCEL_CODE && target != null && target.key == k) {
				Statement st = target.running;
				if (st != null) {
					try {
						st.cancel();
					} catch (SQLException e) {
						// finished meanwhile
					}
				}
			}
		}

		/** Version, handshake, security, authentication, 'K' and 'Z'. False when refused. */
		private boolean startUp(int length) throws IOException, SQLException {
			if (length < 8 || length > 64) {
				return refuse("protocol error: expected the client's version step");
			}
			byte[] begin = readBytes(length - 4); // int16 HSV2_CLIENT_BEGIN, int16 version
			if ((((begin[0] & 0xFF) << 8) | (begin[1] & 0xFF)) != 1) {
				return refuse("protocol error: expected the client's version step");
			}
			if (protocol == 2) {
				out.write('M');
				out.write('2');
			} else {
				out.write('N');
			}
			out.flush();
			while (true) {
				int len = in.readInt();
				int opcode = in.readShort();
				if (len < 6 || len > 65536) {
					return refuse("protocol error: bad handshake step length " + len);
				}
				byte[] data = readBytes(len - 6);
				switch (opcode) {
				case 2: // HSV2_DB
					database = new String(data, StandardCharsets.UTF_8);
					if (!databases.contains(database)) {
						return refuse("database \"" + database + "\" does not exist");
					}
					break;
				case 3: // HSV2_USER
					userName = new String(data, StandardCharsets.UTF_8);
					break;
				case 9: // HSV2_PROTOCOL
					int major = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
					int minor = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
					if (major != 3) {
						return refuse("Unsupported frontend protocol " + major + "." + minor);
					}
					break;
				case 8: // HSV2_CLIENT_TYPE
					break;
				case 11: // HSV2_SSL_NEGOTIATE
					int level = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
					if (protocol < 3) {
						return refuse("no security step in protocol version 2");
					}
					if (tls != null && level >= 2) {
						out.write('S');
						out.flush();
						continue; // the client answers with HSV2_SSL_CONNECT
					}
					if (tls == null && level == 3) {
						return refuse("the server does not offer secured connections");
					}
					break;
				case 12: // HSV2_SSL_CONNECT: go TLS on the same socket, then answer through it
					if (tls == null) {
						return refuse("the server does not offer secured connections");
					}
					SSLSocket ssl = (SSLSocket) tls.createSocket(plain, (InputStream) null, true);
					ssl.setUseClientMode(false);
					ssl.setEnabledProtocols(new String[] { "TLSv1.2", "TLSv1.3" });
					ssl.startHandshake();
					socket = ssl;
					secured = true;
					in = new DataInputStream(ssl.getInputStream());
					out = new BufferedOutputStream(ssl.getOutputStream(), 1 << 16);
					break;
				case 1000: // HSV2_CLIENT_DONE: no answer
					return authenticate();
				default:
					return refuse("unknown handshake step " + opcode);
				}
				out.write('N');
				out.flush();
			}
		}

		private boolean refuse(String text) throws IOException {
			out.write('E');
			out.write(cstr(text));
			out.flush();
			return false;
		}

		private boolean authenticate() throws IOException, SQLException {
			int type = auth.equals("password") ? 3 : auth.equals("crypt") ? 4 : 5;
			String salt = "" + SALT_CHARS.charAt(RANDOM.nextInt(64)) + SALT_CHARS.charAt(RANDOM.nextInt(64));
			out.write('R');
			writeInt(out, type);
			if (type != 3) {
				out.write(salt.getBytes(StandardCharsets.US_ASCII));
			}
			out.flush();
			int length = in.readInt(); // 5 + n; the answer is read up to its 0 byte
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int b = in.readUnsignedByte(); b != 0; b = in.readUnsignedByte()) {
				answer.write(b);
			}
			if (length != 5 + answer.size()) {
				return refuse("protocol error: password answer length " + length + " for " + answer.size() + " bytes");
			}
			String given = answer.toString(StandardCharsets.UTF_8);
			String expected;
			if (type == 3) {
				expected = password;
			} else if (type == 4) {
				expected = UnixCrypt.crypt(password, salt);
			} else {
				expected = md5Hex(salt, password);
			}
			if (!user.equals(userName) || !expected.equals(given)) {
				return refuse("password authentication failed for user \"" + userName + "\"");
			}
			if (database == null) {
				database = databases.get(0);
			}
			h2 = DriverManager.getConnection(h2Url(database), "sa", "");
			out.write('R');
			writeInt(out, 0);
			pid = pids.incrementAndGet();
			key = RANDOM.nextInt();
			sessions.put(pid, this);
			lastSecured = secured;
			if (secured) {
				securedSessions.incrementAndGet();
			}
			send('K', new Buf().i32(pid).i32(key));
			send('Z', new Buf());
			out.flush();
			return true;
		}

		private void queryLoop() throws IOException {
			while (true) {
				int code = in.read();
				if (code < 0 || code == 'X') {
					return;
				}
				if (code != 'P') {
					throw new IOException("unexpected message '" + (char) code + "'");
				}
				command = in.readInt();
				query(readCString());
				send('Z', new Buf());
				out.flush();
			}
		}

		private void query(String text) throws IOException {
			List<String> statements = split(text);
			if (statements.isEmpty()) {
				send('I', new Buf().b(0));
				return;
			}
			for (String sql : statements) {
				try {
					execute(sql);
				} catch (SQLException | RuntimeException e) {
					sendError(firstLine(e));
					return;
				}
			}
		}

		private void execute(String sql) throws SQLException, IOException {
			List<String> w = words(sql);
			String first = w.get(0);
			if (readOnly && WRITES.contains(first)) {
				throw new SQLException("cannot execute " + first.toUpperCase(Locale.ROOT) + " in a read-only session");
			}
			if (handleSpecial(this, sql) || sessionStatement(w)) {
				return;
			}
			try (Statement st = h2.createStatement()) {
				running = st;
				if (st.execute(sql)) {
					try (ResultSet rs = st.getResultSet()) {
						boolean dbos = (first.equals("select") || first.equals("with")) && w.contains("from");
						sendRows(rs, dbos);
					}
					sendComplete("SELECT");
				} else {
					sendComplete(tag(w, st.getUpdateCount()));
				}
			} finally {
				running = null;
			}
		}

		/** The stand-in's own session statements, which H2 does not take as the server means them. */
		private boolean sessionStatement(List<String> w) throws SQLException, IOException {
			String s = String.join(" ", w);
			if (s.startsWith("set nz_encoding")) {
				String v = w.get(w.size() - 1).replace("'", "").toLowerCase(Locale.ROOT);
				if (!Set.of("utf8", "utf-8", "unicode").contains(v)) {
					throw new SQLException("encoding " + v + " is not supported: the server speaks UTF-8 only");
				}
				sendComplete("SET");
			} else if (s.equals("set session read only") || s.equals("set session read write")) {
				readOnly = s.endsWith("only");
				sendComplete("SET");
			} else if (s.equals("show transaction isolation level")) {
				try (Statement st = h2.createStatement(); ResultSet rs = st.executeQuery(
						"select isolation_level from information_schema.sessions where session_id = session_id()")) {
					rs.next();
					sendNotice("TRANSACTION ISOLATION LEVEL IS " + rs.getString(1).toUpperCase(Locale.ROOT));
				}
				sendComplete("SHOW");
			} else if (s.equals("begin") || s.equals("begin transaction") || s.equals("begin work")
					|| s.equals("start transaction")) {
				h2.setAutoCommit(false);
				sendComplete("BEGIN");
			} else if (s.equals("commit") || s.equals("commit work") || s.equals("commit transaction")
					|| s.equals("end") || s.equals("end transaction")) {
				if (!h2.getAutoCommit()) {
					h2.commit();
					h2.setAutoCommit(true);
				}
				sendComplete("COMMIT");
			} else if (s.equals("rollback") || s.equals("rollback work") || s.equals("rollback transaction")
					|| s.equals("abort")) {
				if (!h2.getAutoCommit()) {
					h2.rollback();
					h2.setAutoCommit(true);
				}
				sendComplete("ROLLBACK");
			} else {
				return false;
			}
			return true;
		}

		// --- result rows ---------------------------------------------------------------------------

		private void sendRows(ResultSet rs, boolean dbos) throws SQLException, IOException {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			Col[] cols = new Col[n];
			Buf t = new Buf().i16(n);
			for (int i = 0; i < n; i++) {
				Col c = cols[i] = new Col(md, i + 1, dbos);
				t.str(md.getColumnLabel(i + 1)).i32(c.oid).i16(c.typLen).i32(c.modifier).b(c.notNull ? 1 : 0);
			}
			send('T', t);
			if (!dbos) {
				while (rs.next()) {
					byte[] bitmap = new byte[(n + 7) / 8];
					Buf values = new Buf();
					for (int i = 0; i < n; i++) {
						String v = text(cols[i].value(rs, i + 1), cols[i]);
						if (v != null) {
							bitmap[i / 8] |= 0x80 >> (i % 8);
							byte[] b = v.getBytes(StandardCharsets.UTF_8);
							values.i32(4 + b.length).raw(b);
						}
					}
					send('D', new Buf().raw(bitmap).raw(values.toByteArray()));
				}
				return;
			}
			Dbos layout = new Dbos(cols);
			send('X', layout.descriptor());
			while (rs.next()) {
				byte[] rec = layout.record(rs);
				send('Y', new Buf().i32(rec.length).raw(rec));
			}
		}

		// --- framed messages and raw reads, for this class and the hook ------------------------------

		/** One framed query-phase message: code, the command number, the exact payload length, payload. */
		public void send(char code, Buf payload) throws IOException {
			out.write(code);
			writeInt(out, command);
			writeInt(out, payload.size());
			payload.writeTo(out);
		}

		public void sendComplete(String tag) throws IOException {
			send('C', new Buf().str(tag));
		}

		public void sendError(String text) throws IOException {
			send('E', new Buf().str(text));
		}

		public void sendNotice(String text) throws IOException {
			send('N', new Buf().str(text));
		}

		public void flush() throws IOException {
			out.flush();
		}

		public int readInt() throws IOException {
			return in.readInt();
		}

		public byte[] readBytes(int n) throws IOException {
			byte[] b = new byte[Math.max(n, 0)];
			in.readFully(b);
			return b;
		}

		public String readCString() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int c = in.readUnsignedByte(); c != 0; c = in.readUnsignedByte()) {
				b.write(c);
			}
			return b.toString(StandardCharsets.UTF_8);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Column types: H2's metadata to the oid, length and modifier of 'T' and the DBOS field.

	enum Kind { BOOL, SMALLINT, INTEGER, BIGINT, REAL, DOUBLE, NUMERIC, DECFLOAT, CHAR, VARCHAR, TEXT, DATE, TIME,
		TIMESTAMP, INTERVAL, TIMETZ, BYTES, OTHER }

	static final class Col {
		final Kind kind;
		final boolean notNull;
		final boolean yearMonth;
		int oid = 1043;
		int typLen = -1;
		int modifier = -1;
		int precision;
		int scale;
		// DBOS field
		int nzType = 16;
		int size;
		int trueSize;
		int fixed; // bytes of a fixed field, 0 for a varying one
		int offset;

		Col(ResultSetMetaData md, int i, boolean dbos) throws SQLException {
			String name = md.getColumnTypeName(i).toUpperCase(Locale.ROOT);
			long p = md.getPrecision(i);
			precision = (int) Math.min(p, Integer.MAX_VALUE - 12);
			scale = md.getScale(i);
			notNull = md.isNullable(i) == ResultSetMetaData.columnNoNulls;
			yearMonth = name.startsWith("INTERVAL YEAR") || name.startsWith("INTERVAL MONTH");
			kind = kindOf(md.getColumnType(i), name);
			switch (kind) {
			case BOOL: set(16, 1, 12, 1); break;
			case SMALLINT: set(21, 2, 19, 2); break;
			case INTEGER: set(23, 4, 3, 4); break;
			case BIGINT: set(20, 8, 20, 8); break;
			case REAL: set(700, 4, 4, 4); break;
			case DOUBLE: set(701, 8, 2, 8); break;
			case DATE: set(1082, 4, 6, 4); break;
			case TIME: set(1083, 8, 8, 8); break;
			case TIMESTAMP: set(1184, 8, 9, 8); break;
			case INTERVAL: set(1186, 12, 10, 12); break;
			case TIMETZ: set(1266, 12, 11, 12); break;
			case NUMERIC:
				oid = 1700;
				if (dbos) {
					precision = Math.min(precision, 38);
				}
				if (scale < 0 || scale > precision || precision > 1000) {
					if (dbos) {
						throw new SQLException("numeric(" + p + "," + scale + ") does not fit the server's row format");
					}
				} else {
					modifier = ((precision << 16) | scale) + 12;
				}
				nzType = 7;
				size = (precision << 8) | scale;
				trueSize = fixed = 4 * (precision <= 9 ? 1 : precision <= 18 ? 2 : 4);
				break;
			case DECFLOAT:
				oid = 1700; // an unconstrained numeric: DBOS carries its text
				size = trueSize = 64;
				break;
			case CHAR:
				oid = 1042;
				modifier = precision + 12;
				if (precision <= 32767) {
					nzType = 15;
					size = trueSize = fixed = precision;
				} else {
					size = trueSize = 65533;
				}
				break;
			case VARCHAR:
			case TEXT:
				oid = kind == Kind.TEXT ? 25 : 1043;
				if (precision > 0) {
					modifier = precision + 12;
				}
				size = trueSize = Math.min(Math.max(precision, 0), 65533);
				break;
			default:
				size = trueSize = 65533;
			}
		}

		private void set(int oid, int typLen, int nzType, int bytes) {
			this.oid = oid;
			this.typLen = typLen;
			this.nzType = nzType;
			this.size = this.trueSize = this.fixed = bytes;
		}

		private static Kind kindOf(int jdbc, String name) {
			switch (jdbc) {
			case Types.BOOLEAN: case Types.BIT: return Kind.BOOL;
			case Types.TINYINT: case Types.SMALLINT: return Kind.SMALLINT;
			case Types.INTEGER: return Kind.INTEGER;
			case Types.BIGINT: return Kind.BIGINT;
			case Types.REAL: return Kind.REAL;
			case Types.FLOAT: case Types.DOUBLE: return Kind.DOUBLE;
			case Types.NUMERIC: case Types.DECIMAL: return name.equals("DECFLOAT") ? Kind.DECFLOAT : Kind.NUMERIC;
			case Types.CHAR: case Types.NCHAR: return Kind.CHAR;
			case Types.VARCHAR: case Types.NVARCHAR: case Types.LONGVARCHAR: case Types.LONGNVARCHAR: return Kind.VARCHAR;
			case Types.CLOB: case Types.NCLOB: return Kind.TEXT;
			case Types.DATE: return Kind.DATE;
			case Types.TIME: return Kind.TIME;
			case Types.TIMESTAMP: return Kind.TIMESTAMP;
			case Types.TIME_WITH_TIMEZONE: return Kind.TIMETZ;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return Kind.BYTES;
			default: return name.startsWith("INTERVAL") ? Kind.INTERVAL : Kind.OTHER;
			}
		}

		/** The value as a Java object of this kind, or null; an interval is long[] {months, micros}. */
		Object value(ResultSet rs, int i) throws SQLException {
			switch (kind) {
			case BOOL: return rs.getObject(i, Boolean.class);
			case SMALLINT: case INTEGER: case BIGINT: return rs.getObject(i, Long.class);
			case REAL: return rs.getObject(i, Float.class);
			case DOUBLE: return rs.getObject(i, Double.class);
			case NUMERIC: case DECFLOAT: return rs.getBigDecimal(i);
			case DATE: return rs.getObject(i, LocalDate.class);
			case TIME: return rs.getObject(i, LocalTime.class);
			case TIMESTAMP: return rs.getObject(i, LocalDateTime.class);
			case TIMETZ: return rs.getObject(i, OffsetTime.class);
			case BYTES: return rs.getBytes(i);
			case INTERVAL:
				if (rs.getObject(i) == null) {
					return null;
				}
				if (yearMonth) {
					return new long[] { rs.getObject(i, Period.class).toTotalMonths(), 0 };
				}
				Duration d = rs.getObject(i, Duration.class);
				return new long[] { 0, Math.addExact(Math.multiplyExact(d.getSeconds(), 1_000_000L), d.getNano() / 1000) };
			default: return rs.getString(i);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// PostgreSQL text forms (text rows, and the text of DBOS varying fields of other types).

	static String text(Object v, Col c) {
		if (v == null) {
			return null;
		}
		switch (c.kind) {
		case BOOL: return (Boolean) v ? "t" : "f";
		case NUMERIC: case DECFLOAT: return ((BigDecimal) v).toPlainString();
		// A TIME of 12:00:00.5 comes out here as 12:00:00, because hms is called with false and
		// drops the fraction; PostgreSQL's time text keeps it and prints 12:00:00.5.
		case TIME: return hms((LocalTime) v, false);
		case TIMESTAMP:
			LocalDateTime ts = (LocalDateTime) v;
			return ts.toLocalDate() + " " + hms(ts.toLocalTime(), true);
		case TIMETZ:
			OffsetTime ot = (OffsetTime) v;
			int east = ot.getOffset().getTotalSeconds();
			int a = Math.abs(east);
			String zone = (east < 0 ? "-" : "+") + String.format("%02d", a / 3600)
					+ ((a / 60) % 60 != 0 ? String.format(":%02d", (a / 60) % 60) : "");
			return hms(ot.toLocalTime(), true) + zone;
		case INTERVAL:
			long[] iv = (long[]) v;
			return intervalText(iv[0], iv[1]);
		case BYTES: return "\\x" + HexFormat.of().formatHex((byte[]) v);
		default: return v.toString();
		}
	}

	/** hh:mm:ss, with the microseconds (trailing zeros cut) when asked and not zero. */
	static String hms(LocalTime t, boolean fraction) {
		String s = String.format("%02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond());
		int micros = t.getNano() / 1000;
		if (fraction && micros != 0) {
			s += "." + String.format("%06d", micros).replaceAll("0+$", "");
		}
		return s;
	}

	/** PostgreSQL's interval text: "1 year 2 mons -3 days +04:05:06.5". */
	static String intervalText(long months, long micros) {
		StringBuilder sb = new StringBuilder();
		// The days are cut from whole 24-hour spans of the micros, so a 25-hour interval prints as
		// 1 day 01:00:00. PostgreSQL keeps hours apart from days and prints the same interval as
		// 25:00:00.
		long[] parts = { months / 12, months % 12, micros / 86_400_000_000L };
		String[] units = { "year", "mon", "day" };
		boolean before = false;
		for (int i = 0; i < 3; i++) {
			if (parts[i] != 0) {
				sb.append(sb.length() > 0 ? " " : "").append(before && parts[i] > 0 ? "+" : "")
						.append(parts[i]).append(' ').append(units[i]).append(parts[i] != 1 ? "s" : "");
				before = parts[i] < 0;
			}
		}
		long t = micros % 86_400_000_000L;
		if (sb.length() == 0 || t != 0) {
			long a = Math.abs(t);
			sb.append(sb.length() > 0 ? " " : "").append(t < 0 ? "-" : before ? "+" : "")
					.append(String.format("%02d:%02d:%02d", a / 3_600_000_000L, (a / 60_000_000L) % 60, (a / 1_000_000L) % 60));
			if (a % 1_000_000L != 0) {
				sb.append('.').append(String.format("%06d", a % 1_000_000L).replaceAll("0+$", ""));
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------------------------------------
	// DBOS rows: the 'X' descriptor and the 'Y' records.

	static final class Dbos {
		static final int SIZE_WORD = 4;
		final Col[] cols;
		final boolean nullsAllowed;
		final int fixedFieldsSize;
		int numFixed;
		int numVarying;
		int maxRecordSize;

		Dbos(Col[] cols) {
			this.cols = cols;
			boolean nulls = false;
			for (Col c : cols) {
				nulls |= !c.notNull;
			}
			nullsAllowed = nulls;
			int pos = SIZE_WORD + (nulls ? (cols.length + 7) / 8 : 0);
			for (Col c : cols) {
				if (c.fixed > 0) {
					int align = c.kind == Kind.CHAR ? 1 : Math.min(Integer.highestOneBit(c.fixed), 8);
					pos = (pos + align - 1) / align * align;
					c.offset = pos;
					pos += c.fixed;
					numFixed++;
				}
			}
			fixedFieldsSize = (pos + 1) & ~1;
			maxRecordSize = fixedFieldsSize;
			for (Col c : cols) {
				if (c.fixed == 0) {
					c.offset = numVarying++;
					maxRecordSize += 2 + ((c.size + 1) & ~1);
				}
			}
		}

		Buf descriptor() {
			Buf b = new Buf().i32(1).i32(nullsAllowed ? 1 : 0).i32(1).i32(SIZE_WORD).i32(numFixed).i32(numVarying)
					.i32(fixedFieldsSize).i32(maxRecordSize).i32(cols.length);
			for (int i = 0; i < cols.length; i++) {
				Col c = cols[i];
				b.i32(c.nzType).i32(c.size).i32(c.trueSize).i32(c.offset).i32(i).i32(i)
						.i32(c.notNull ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable)
						.i32(c.fixed).i32(0);
			}
			return b.i32(1).i32(0).i32(0); // dateStyle ISO, euroDates off, dbCharset
		}

		byte[] record(ResultSet rs) throws SQLException {
			byte[] fix = new byte[fixedFieldsSize];
			ByteArrayOutputStream var = new ByteArrayOutputStream();
			for (int i = 0; i < cols.length; i++) {
				Col c = cols[i];
				Object v = c.value(rs, i + 1);
				if (v == null && nullsAllowed) {
					fix[SIZE_WORD + i / 8] |= 1 << (i & 7);
				}
				if (c.fixed > 0) {
					if (v != null) {
						putFixed(fix, c, v);
					}
				} else {
					byte[] b = v == null ? new byte[0] : text(v, c).getBytes(LATIN9);
					if (b.length + 2 > 0xFFFF) {
						throw new SQLException("a value of column " + (i + 1) + " is too long for the row format");
					}
					le(var, b.length + 2, 2);
					var.writeBytes(b);
					if ((b.length & 1) != 0) {
						var.write(0);
					}
				}
			}
			byte[] rec = Arrays.copyOf(fix, fix.length + var.size());
			System.arraycopy(var.toByteArray(), 0, rec, fix.length, var.size());
			put(rec, 0, rec.length, SIZE_WORD);
			return rec;
		}

		private static void putFixed(byte[] b, Col c, Object v) throws SQLException {
			int o = c.offset;
			switch (c.kind) {
			case BOOL: b[o] = (byte) ((Boolean) v ? 1 : 0); break;
			case SMALLINT: case INTEGER: case BIGINT: put(b, o, (Long) v, c.fixed); break;
			case REAL: put(b, o, Float.floatToIntBits((Float) v), 4); break;
			case DOUBLE: put(b, o, Double.doubleToLongBits((Double) v), 8); break;
			case DATE: put(b, o, ((LocalDate) v).toEpochDay() - 10957, 4); break;
			case TIME: put(b, o, ((LocalTime) v).toNanoOfDay() / 1000, 8); break;
			case TIMESTAMP:
				LocalDateTime ts = (LocalDateTime) v;
				put(b, o, (ts.toEpochSecond(ZoneOffset.UTC) - 946_684_800L) * 1_000_000L + ts.getNano() / 1000, 8);
				break;
			case INTERVAL:
				long[] iv = (long[]) v;
				put(b, o, iv[1], 8);
				put(b, o + 8, iv[0], 4);
				break;
			case TIMETZ:
				OffsetTime ot = (OffsetTime) v;
				put(b, o, ot.toLocalTime().toNanoOfDay() / 1000, 8);
				put(b, o + 8, -ot.getOffset().getTotalSeconds(), 4);
				break;
			case CHAR:
				byte[] s = ((String) v).getBytes(LATIN9);
				Arrays.fill(b, o, o + c.fixed, (byte) ' ');
				System.arraycopy(s, 0, b, o, Math.min(s.length, c.fixed));
				break;
			case NUMERIC:
				BigInteger u = ((BigDecimal) v).setScale(c.scale, RoundingMode.HALF_UP).unscaledValue();
				if (u.abs().toString().length() > c.precision) {
					throw new SQLException("numeric value " + v + " does not fit numeric(" + c.precision + "," + c.scale + ")");
				}
				byte[] be = u.toByteArray(); // two's complement, big-endian
				for (int k = 0; k < c.fixed; k++) {
					b[o + k] = k < be.length ? be[be.length - 1 - k] : (byte) (u.signum() < 0 ? 0xFF : 0);
				}
				break;
			default:
				throw new SQLException("no fixed field for " + c.kind);
			}
		}

		static void put(byte[] b, int off, long v, int n) {
			for (int i = 0; i < n; i++) {
				b[off + i] = (byte) (v >> (8 * i));
			}
		}

		static void le(ByteArrayOutputStream b, long v, int n) {
			for (int i = 0; i < n; i++) {
				b.write((int) (v >> (8 * i)));
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Query text: statements, words, tags.

	/** Splits at each ';' outside quotes and comments; drops statements that hold nothing. */
	static List<String> split(String sql) {
		List<String> out = new ArrayList<>();
		int start = 0;
		int i = 0;
		int n = sql.length();
		while (i <= n) {
			if (i == n || sql.charAt(i) == ';') {
				String s = sql.substring(start, i).trim();
				if (!words(s).isEmpty()) {
					out.add(s);
				}
				start = ++i;
			} else {
				i = skip(sql, i);
			}
		}
		return out;
	}

	/** Index after the token at i: a quoted text or identifier, a comment, or one character. */
	private static int skip(String s, int i) {
		char c = s.charAt(i);
		int n = s.length();
		if (c == '\'' || c == '"') {
			int j = i + 1;
			while (j < n) {
				if (s.charAt(j) == c) {
					if (j + 1 < n && s.charAt(j + 1) == c) {
						j += 2;
						continue;
					}
					return j + 1;
				}
				j++;
			}
			return n;
		}
		if (s.startsWith("--", i)) {
			int e = s.indexOf('\n', i);
			return e < 0 ? n : e + 1;
		}
		if (s.startsWith("/*", i)) {
			int e = s.indexOf("*/", i + 2);
			return e < 0 ? n : e + 2;
		}
		return i + 1;
	}

	/** The lower-case words of a statement outside quotes and comments; a quoted text comes as 'text. */
	static List<String> words(String s) {
		List<String> w = new ArrayList<>();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_') {
				int j = i;
				while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '$')) {
					j++;
				}
				w.add(s.substring(i, j).toLowerCase(Locale.ROOT));
				i = j;
			} else {
				int j = skip(s, i);
				if (c == '\'' || c == '"') {
					w.add(c + s.substring(i + 1, Math.max(i + 1, j - 1)));
				}
				i = j;
			}
		}
		return w;
	}

	/** The 'C' tag of a statement that returned no rows. */
	static String tag(List<String> w, long count) {
		String first = w.get(0).toUpperCase(Locale.ROOT);
		switch (first) {
		case "INSERT": return "INSERT 0 " + count;
		case "UPDATE": case "DELETE": case "MERGE": return first + " " + count;
		case "CREATE": case "DROP": case "ALTER": case "TRUNCATE":
			for (int i = 1; i < Math.min(w.size(), 6); i++) {
				if (OBJECTS.contains(w.get(i))) {
					return first + " " + w.get(i).toUpperCase(Locale.ROOT);
				}
			}
			return first;
		default: return first;
		}
	}

	static String firstLine(Exception e) {
		String m = String.valueOf(e.getMessage());
		int nl = m.indexOf('\n');
		if (nl >= 0) {
			m = m.substring(0, nl);
		}
		if (m.endsWith("; SQL statement:")) {
			m = m.substring(0, m.length() - "; SQL statement:".length());
		}
		return m.trim();
	}

	static String md5Hex(String salt, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(salt.getBytes(StandardCharsets.US_ASCII));
			md.update(password.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(md.digest());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] cstr(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		return Arrays.copyOf(b, b.length + 1);
	}

	static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A message payload: big-endian protocol integers and NUL-terminated UTF-8 texts. */
	public static final class Buf extends ByteArrayOutputStream {
		public Buf i32(int v) {
			write(v >>> 24);
			write(v >>> 16);
			write(v >>> 8);
			write(v);
			return this;
		}

		public Buf i16(int v) {
			write(v >>> 8);
			write(v);
			return this;
		}

		public Buf b(int v) {
			write(v);
			return this;
		}

		public Buf str(String s) {
			writeBytes(cstr(s));
			return this;
		}

		public Buf raw(byte[] b) {
			writeBytes(b);
			return this;
		}
	}
}
