/*
 * Holds the scan state and helpers shared by concrete parsers. Each helper starts at curPos and
 * copies what it consumes into both the native and parameterized buffers. It returns the position
 * where the caller continues. queryLength bounds every scan and may be shorter than the text.
 */
package org.cytevio.sql.query.parser;

import org.cytevio.internal.NzQuery;
import org.cytevio.internal.ParseException;
import org.cytevio.sql.NzConnection;
import org.cytevio.sql.query.NzCallableQuery;

public abstract class SimpleQueryParser implements QueryParser {

	protected final NzQuery	nzQuery;
	protected final int				queryLength;
	protected final String			queryString;

	protected StringBuilder			nativeQueryToken			= new StringBuilder();
	protected StringBuilder			parameterizedQueryToken		= new StringBuilder();

	protected int					curPos;
	protected NzConnection		connection;

	public SimpleQueryParser(NzConnection connection, NzQuery nzQuery, String queryString, int queryLength) {

		this.connection	= connection;
		this.nzQuery	= nzQuery;
		this.queryLength = queryLength;
		this.queryString = queryString;

	}

	@Override
	public abstract NzCallableQuery parse() throws ParseException;

	/**
	 * Advances curPos past a run of whitespace and copies none of it.
	 */
	public int removeWhiteSpaces() {

		while (Character.isWhitespace(queryString.charAt(curPos)))
		{

			curPos++;

		}

		return curPos;
	}

	@Override
	public int processEscapedFunctionCalls(char c) throws ParseException {

		String method = "getBigDecimal";

		connection.LOGGER.entry(getClass(), method, c);

		StringBuilder buffer	= new StringBuilder();

		char			quote			= 0;

		buffer.append(c);

		// counter starts at 1 for the '{' the caller consumed, and braces inside quotes are not
		// counted. For {fn x({d '1'})} it reaches 2 at the inner brace, then 1, then 0 at the
		// outer '}'.
		byte counter = 1;

		do {
			// Running out of text before the braces balance is a syntax error.
			if (curPos >= queryLength) {

				ParseException	ex = new ParseException("Syntax Error");

				connection.LOGGER.fatal(getClass(), method, ex);

				throw ex;
			}

			c = queryString.charAt(curPos++);

			if (quote == 0)

				switch (c) {
					case SINGLE_QUOTE:
					case DOUBLE_QUOTE:
						quote = c;
						break;
					case '{':
						counter++;
						break;
					case '}':
						counter--;
						break;

				}

			else if (c == quote) quote = 0;

			buffer.append(c);

		} while (counter != 0);

		final StringBuilder escapeBuilder = new StringBuilder();

		int val	= nzQuery.parseEscapeSequence(buffer.toString(), escapeBuilder);

		// A COMPLETE escape goes to both buffers with a trailing space. Any result other than
		// COMPLETE or ERROR adds nothing.
		if (val == COMPLETE) {

			nativeQueryToken.append(escapeBuilder + " ");
			parameterizedQueryToken.append(escapeBuilder + " ");

		} else if (val == ERROR) {
			ParseException	ex = new ParseException("Syntax Error");

			connection.LOGGER.fatal(getClass(), method, ex);

			throw ex;

		}

		connection.LOGGER.exit(getClass(), method);

		return curPos;

	}

	@Override
	public int processSingleLineComment() {

		char c	= queryString.charAt(curPos++);

		// This runs after one '-' has been copied; "--" copies the rest of the line, newline
		// included.
		if (c == HYPHEN) {

			do {
				nativeQueryToken.append(c);
				parameterizedQueryToken.append(c);

			} while ((curPos < queryLength) && ((c = queryString.charAt(curPos++)) != NEXT_LINE));

			if (c == NEXT_LINE) {
				nativeQueryToken.append(c);
				parameterizedQueryToken.append(c);
			}

		} else {
			// A lone '-' is an operator; the next character is left for the caller to read.
			curPos--;
		}

		return curPos;
	}

	@Override
	public int processMultiLineComment() {

		char c = queryString.charAt(curPos++);

		// Only "/*" opens a comment; any other character is left for the caller to read.
		if (c != ASTERIX) return --curPos;

		nativeQueryToken.append(c);
		parameterizedQueryToken.append(c);

		if (c == ASTERIX) while (true) {

			// An unterminated comment copies everything up to queryLength.
			if (curPos >= queryLength) return curPos;

			c = queryString.charAt(curPos++);

			nativeQueryToken.append(c);
			parameterizedQueryToken.append(c);

			if (c == ASTERIX && curPos < queryLength && queryString.charAt(curPos) == FORWARD_SLASH) {
				c = queryString.charAt(curPos++);
				nativeQueryToken.append(c);
				parameterizedQueryToken.append(c);
				break;
			}
		}

		return curPos;

	}

	@Override
	public int processStringLiterals(char c) {

		char quote = c;

		nativeQueryToken.append(c);
		parameterizedQueryToken.append(c);

		// Copies through the matching closing quote. A doubled quote, as in 'it''s', closes the
		// literal and the caller reopens one, so the copied text is the same. Without a closing
		// quote the copy runs to queryLength.
		while (curPos < queryLength) {

			c = queryString.charAt(curPos++);

			nativeQueryToken.append(c);
			parameterizedQueryToken.append(c);

			if (c == quote) {
				break;

			}

		}

		return curPos;

	}

}
