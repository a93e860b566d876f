/*
 * Shared base for parsed SQL statements: subclasses supply parse, toNativeString and the type
 * queries, and this class supplies the escape-block translator they call. parseEscapeSequence
 * takes one brace-delimited block, picks the form from its leading keyword and appends the server
 * text to the caller's builder, returning COMPLETE or ERROR. Function arguments pass through
 * parseArgument, which hands nested blocks back to parseEscapeSequence, and the finished call goes
 * through invokeFunction. Queries chain through the public next field, and the static constants
 * are fixed statements that are already parsed and whose text never changes.
 */
package org.cytevio.internal;

import java.sql.SQLException;
import java.util.ArrayList;

import org.cytevio.error.NzSQLException;

/**
 * NzQuery internal abstract class for Query handling.
 */
public abstract class NzQuery {

	/**
	 * Enumeration of various statement types, Where SET represents a sql
	 * statement starting with a "SET" clause
	 */
	public enum QueryType {
		SELECT, SELECT_LIMIT, INSERT, UPDATE, DELETE, BATCH, OTHER, SET;

		/**
		 * Get Query type, OTHER if the name is not a known type.
		 */
		public static QueryType getType(String type) {
			// valueOf is exact and case-sensitive, so "select" or "SELECT " gives OTHER; a null
			// name throws NullPointerException, which is caught here as well and also gives OTHER.
			try {
				return valueOf(type);
			} catch (Exception e) {
				return OTHER;
			}
		}
	}

	/**
	 * Public reference to the next query in the command queue.
	 */
	public NzQuery next;

	protected final static char HYPHEN = '-';
	protected final static char FORWARD_SLASH = '/';
	protected final static char NEXT_LINE = '\n';
	protected final static char ASTERIX = '*';
	protected final static char SINGLE_QUOTE = '\'';
	protected final static char DOUBLE_QUOTE = '"';
	protected final static char BACKWORD_SLASH = '\\';
	protected final static char PARAMETER_MARKER = '?';
	/**
	 * Return codes of the parse helpers: ERROR marks a malformed block, and COMPLETE means the
	 * block's translation, possibly empty, has been appended.
	 */
	protected final static int ERROR = -1;
	protected final static int COMPLETE = -2;
	/**
	 * On by default; NzSimpleQuery skips rewriting and hands back the raw text when this is off.
	 */
	private boolean escapeProcessing = true;

	public abstract NzQuery parse() throws ParseException;

	public abstract String toString();

	public abstract QueryType getQueryType();

	public abstract boolean isParsed();

	public abstract String toNativeString() throws NzSQLException;

	protected final SQLException syntaxError() {
		return new SQLException("Syntax Error.");
	}

	/**
	 * Translates one block such as {fn ucase('ab')} into builder. The text is trimmed, the outer
	 * braces are stripped, and the first space-ended word picks the form, so {fn} with no space
	 * after the word is ERROR. Null input or {} gives COMPLETE with nothing appended. A call or ?
	 * block is COMPLETE with nothing appended, and an unknown keyword is ERROR.
	 */
	public final int parseEscapeSequence(String escapeSequence,
			StringBuilder builder) throws ParseException {

		if (escapeSequence == null)
			return COMPLETE;

		escapeSequence = escapeSequence.trim();
		if (escapeSequence.charAt(0) != '{'
				|| escapeSequence.charAt(escapeSequence.length() - 1) != '}')
			return ERROR;

		escapeSequence = escapeSequence.substring(1, escapeSequence.length() - 1) .trim();

		int length = escapeSequence.length();
		if (length == 0)
			return COMPLETE;

		char c = 0;
		int index = 0;

		StringBuilder typeBuffer = new StringBuilder();

		boolean started = false;
		boolean end = false;
		while (!end) {
			if (index >= length)
				return ERROR;

			c = escapeSequence.charAt(index++);

			switch (c) {
			case (' '):
				if (started)
					end = true;
				break;
			default:
				typeBuffer.append(c);
				started = true;
				break;
			}
		}

		String type = typeBuffer.toString();
		// Text up to the first '(' is the function name. A depth counter starting at 1 then scans
		// the list, and the ')' that brings it to zero ends the list and is not copied. In {fn
		// f(g(x))} the inner ')' only drops the counter to 1, so the argument kept is g(x). If the
		// text ends before any '(' the block is ERROR.
		if (type.equalsIgnoreCase("fn")) {

			StringBuilder functionBuilder = new StringBuilder();
			while (index < length) {
				c = escapeSequence.charAt(index++);
				if (c == '(') {

					String functionName = functionBuilder.toString().trim();
					ArrayList<String> arguments = new ArrayList<String>();

					StringBuffer argument = new StringBuffer();
					int bracketCounter = 1;

					while (bracketCounter != 0) {

						if (index >= length)
							return ERROR;

						c = escapeSequence.charAt(index++);
						switch (c) {
						// Quoted text is copied whole, so its parentheses and commas do not count.
						case ('\''):
						case ('"'): {
							char quote = c;
							do {
								argument.append(c);
								if (index >= length)
									return ERROR;
								c = escapeSequence.charAt(index++);
							} while (c != quote);
							argument.append(c);
							break;
						}
						case ('('):
							bracketCounter++;
							argument.append(c);
							break;
						case (')'):
							if (--bracketCounter != 0)
								argument.append(c);
							break;
						// Each comma closes the current argument. Arguments that come out empty
						// are dropped, so f(a,,b) receives [a, b].
						case (','): {

							StringBuilder parsedArgument = new StringBuilder();
							int res = parseArgument(argument.toString(),
									parsedArgument);
							if (res == ERROR)
								return ERROR;
							if (parsedArgument.length() != 0)
								arguments.add(parsedArgument.toString());

							argument.setLength(0);

							break;
						}
						// A nested block is copied whole with its braces, counting only braces
						// outside quotes, so {d '}'} is taken in one piece; parseArgument later
						// translates it.
						case ('{'): {
							StringBuffer argbuffer = new StringBuffer();

							argbuffer.append(c);
							char quoteInEscape = 0;

							byte curlyBraceCounter = 1;

							do {
								if (index >= length)
									return ERROR;
								c = escapeSequence.charAt(index++);
								if (quoteInEscape == 0) {
									switch (c) {
									case ('\''):
									case ('"'):
										quoteInEscape = c;
										break;
									case ('{'):
										curlyBraceCounter++;
										break;
									case ('}'):
										curlyBraceCounter--;
										break;
									}
								} else if (c == quoteInEscape)
									quoteInEscape = 0;

								argbuffer.append(c);

							} while (curlyBraceCounter != 0);
							argument.append(argbuffer);
							break;
						}
						default: {
							argument.append(c);
							break;
						}
						}
					}

					// The last argument is still pending when the list closes, so it is parsed
					// here just as the comma case does.
					StringBuilder parsedArgument = new StringBuilder();
					int res = parseArgument(argument.toString(),
							parsedArgument);
					if (res == ERROR)
						return ERROR;
					if (parsedArgument.length() != 0)
						arguments.add(parsedArgument.toString());

					// Anything after the closing parenthesis, as in {fn f(a) x}, makes the block
					// ERROR.
					if (index < length)
						return ERROR;

					builder.append(invokeFunction(functionName, arguments));
					return COMPLETE;
				} else {
					functionBuilder.append(c);
				}
			}
			return ERROR; 
		} else if (type.equalsIgnoreCase("d") || type.equalsIgnoreCase("t")
				|| type.equalsIgnoreCase("ts")) {
			// Only the quoted literal is kept and the keyword is dropped, so {ts 'x'} appends 'x'.
			// The character right after the keyword's single space must be a quote, and nothing
			// may follow the closing quote.
			StringBuffer dateTimeBuffer = new StringBuffer();
			end = false;
			boolean ok = false;
			while (!end) {
				if (index >= length)
					return ERROR;

				c = escapeSequence.charAt(index++);
				if (!ok) {
					ok = true;
					if (c != '\'')
						return ERROR;
				} else if (c == '\'')
					end = true;
				dateTimeBuffer.append(c);
			}

			if (index < length)
				return ERROR;

			builder .append(dateTimeBuffer);
			return COMPLETE;
		} else if (type.equalsIgnoreCase("oj") || type.equalsIgnoreCase("interval")) {
			// The body after the keyword passes through unchanged, so {oj t1 LEFT JOIN t2 ON k}
			// appends t1 LEFT JOIN t2 ON k.
			while (index < length)
				builder.append(escapeSequence.charAt(index++));
			return COMPLETE;
		} else if (type.equalsIgnoreCase("?") || type.equalsIgnoreCase("call")) 
			return COMPLETE;
		else
			return ERROR; 
	}

	/**
	 * True when the statement ends in a LIMIT clause. That is the last LIMIT, not at position 0
	 * and followed by whitespace, then a count of ?, ALL or digits, then an optional OFFSET or
	 * comma with ? or digits, then nothing but one optional ';'. Only the last LIMIT is tested, so
	 * a LIMIT inside a subquery that has more text after it gives false.
	 */
	public static boolean containsLimitClause(String query) {
		String local_sql = query.toUpperCase();
		/*
		 * Check for presence of LIMIT clause, Limit clause can have ALL keyword
		 * (select * from abc limit all) OR Limit clause can have a count only
		 * (select * from abc limit 2) OR Limit clause can have both count and
		 * offset (select * from abc limit 2,3)
		 */

		int index = local_sql.lastIndexOf("LIMIT");
		if (index > 0) {
			index += 5;
			if (local_sql.length() > index
					&& Character.isSpace(local_sql.charAt(index))) {

				local_sql = local_sql.substring(index).trim();
				if (local_sql.length() > 0) {
					index = 0;
					if (local_sql.charAt(0) == '?') {
						index++;
					} else if ((local_sql.length() >= 3)
							&& (local_sql.substring(0, 3).equals("ALL"))) {
						index += 3;
					} else {
						while (index < local_sql.length()
								&& Character.isDigit(local_sql.charAt(index)))
							index += 1;
					}
					while (index < local_sql.length()
							&& Character.isSpace(local_sql.charAt(index)))
						index += 1;
					local_sql = local_sql.substring(index);
					// Check for offset after LIMIT <count>.
					if (((local_sql.length() >= 8) && (local_sql.substring(0, 6)
							.equalsIgnoreCase("OFFSET")))
							|| ((local_sql.length() > 1) && (local_sql
									.charAt(0) == ','))) {
						// The OFFSET test needs at least eight characters, so OFFSET5 is not taken
						// as an offset and the leftover text makes the result false. The index
						// then skips the comma or the six-letter keyword.
						if (local_sql.charAt(0) == ',')
							index = 1;
						else
							index = 6;
						while (index < local_sql.length()
								&& Character.isSpace(local_sql
										.charAt(index)))
							index += 1;

						if (index < local_sql.length()
								&& local_sql.charAt(index) == '?') {
							index++;
						} else {
							while (index < local_sql.length()
									&& Character.isDigit(local_sql.charAt(index)))
								index += 1;
						}
						local_sql = local_sql.substring(index);
					}
					// For "select * from t limit 2, 3" the text after LIMIT is "2, 3": the count
					// takes 2, the comma branch takes " 3", and nothing is left, so the result is
					// true. "limit 2 rows" leaves "ROWS" and gives false.
					if ((local_sql.length() == 0)
							|| ((local_sql.length() == 1) && (local_sql
									.charAt(0) == ';'))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Trims one function argument and copies it to output. Quoted text is copied through its
	 * closing quote. An argument that starts with '{' and ends with '}' is translated as a whole
	 * by parseEscapeSequence. A '{' after other text, or one without a '}' at the very end, is
	 * ERROR. Blank input appends nothing and is COMPLETE.
	 */
	private int parseArgument(String argument, StringBuilder output) throws ParseException {

		if (argument == null || argument.trim().length() == 0)
			return COMPLETE;

		argument = argument.trim();
		int length = argument.length();
		int index = 0;

		char c = 0;
		char quote = 0;

		do {
			c = argument.charAt(index++);

			if (quote == 0) {
				switch (c) {
				case ('\''):
				case ('"'):
					quote = c;
					output.append(c);
					// A quote that never closes is copied to the end of the argument without
					// error.
					do {
						if (index >= length)
							break;
						c = argument.charAt(index++);
						output.append(c);
					} while (c != quote);
					// The literal is closed, so the next quote opens another one.
					quote = 0;
					break;
				case ('{'):
					if (output.length() != 0)
						return ERROR;
					if (argument.charAt(length - 1) != '}')
						return ERROR;
					StringBuilder escapeBuilder = new StringBuilder();
					int val = parseEscapeSequence(argument, escapeBuilder);
					switch (val) {
					case COMPLETE:
						output.append(escapeBuilder);
						return COMPLETE;
					default:
						return ERROR;
					}
				default:
					output.append(c);
					break;
				}
			} else {
				output.append(c);
				if (c == quote)
					break;
			}

		} while (index < length);

		if (index < length)
			return ERROR;
		else
			return COMPLETE;
	}

	/**
	 * Looks up the upper-cased name in EscapeFunction and lets that constant build the text. If
	 * the name is unknown or the call throws, the call is rebuilt as written, so myfn with [1,
	 * 'a'] becomes myfn(1,'a'), and empty arguments stay dropped.
	 */
	private String invokeFunction(String name, ArrayList<String> arguments)
			throws ParseException {
		try {
			EscapeFunction function = EscapeFunction.valueOf(name.toUpperCase());
			if (function == null)
				throw new Exception("undefined scalar function");
			return function.invoke(arguments);

		} catch (Exception e) {
			StringBuffer buf = new StringBuffer();
			buf.append(name).append('(');
			for (int i = 0; i < arguments.size(); i++) {
				buf.append(arguments.get(i));
				if (i != arguments.size() - 1)
					buf.append(',');
			}
			buf.append(')');
			return buf.toString();
		}
	}

	/**
	 * True for text that Long.parseLong accepts, such as "-42". Decimals, blanks, values beyond
	 * the long range and null all give false.
	 */
	protected boolean isInteger(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public final boolean isEscapeProcessing() {
		return this.escapeProcessing;
	}

	public final void setEscapeProcessing(boolean escapeProcessing) {
		this.escapeProcessing = escapeProcessing;
	}

	/**
	 * Fixed statements shared by every caller. Each reports itself parsed, its parse returns the
	 * same instance, and both text forms are the literal SQL.
	 */
	public static final NzQuery COMMIT_QUERY = new NzQuery() {

		final String COMMIT = "COMMIT";

		public QueryType getQueryType() {
			return QueryType.OTHER;
		}

		public boolean isParsed() {
			return true;
		}

		public NzQuery parse() throws ParseException {
			return this;
		}

		public String toNativeString() {
			return COMMIT;
		}

		public String toString() {
			return COMMIT;
		}
	};

	public static final NzQuery ROLLBACK_QUERY = new NzQuery() {

		final String ROLLBACK = "ROLLBACK";

		public QueryType getQueryType() {
			return QueryType.OTHER;
		}

		public boolean isParsed() {
			return true;
		}

		public NzQuery parse() throws ParseException {
			return this;
		}

		public String toNativeString() {
			return ROLLBACK;
		}

		public String toString() {
			return ROLLBACK;
		}
	};

	public static final NzQuery SET_DATESTYLE_QUERY = new NzQuery() {
		final String SQL = "set datestyle to 'ISO';";

		public QueryType getQueryType() {
			return QueryType.OTHER;
		}

		public boolean isParsed() {
			return true;
		}

		public NzQuery parse() throws ParseException {
			return this;
		}

		public String toNativeString() {
			return SQL;
		}

		public String toString() {
			return SQL;
		}
	};

	public static final NzQuery SET_ENCODING_QUERY = new NzQuery() {
		final String SQL = "set nz_encoding to 'utf8';";

		public QueryType getQueryType() {
			return QueryType.OTHER;
		}

		public boolean isParsed() {
			return true;
		}

		public NzQuery parse() throws ParseException {
			return this;
		}

		public String toNativeString() {
			return SQL;
		}

		public String toString() {
			return SQL;
		}
	};

	/**
	 * Typed SELECT, as is the isolation-level query, while the commit, rollback and set constants
	 * are OTHER.
	 */
	public static final NzQuery VERSION_QUERY = new NzQuery() {
		final String SQL = "select version();";

		public QueryType getQueryType() {
			return QueryType.SELECT;
		}

		public boolean isParsed() {
			return true;
		}

		public NzQuery parse() throws ParseException {
			return this;
		}

		public String toNativeString() {
			return SQL;
		}

		public String toString() {
			return SQL;
		}
	};

	public static final NzQuery GET_TRANSACTION_ISOLATION_QUERY = new NzQuery() {
		final String SQL = "show transaction isolation level;";

		public QueryType getQueryType() {
			return QueryType.SELECT;
		}

		public boolean isParsed() {
			return true;
		}

		public NzQuery parse() throws ParseException {
			return this;
		}

		public String toNativeString() {
			return SQL;
		}

		public String toString() {
			return SQL;
		}
	};
}
