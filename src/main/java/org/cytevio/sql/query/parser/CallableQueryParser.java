/*
 * Decides whether a query held by NzCallableQuery is a call and, for a call, scans the text
 * between its outer braces. validate must pick the case before parse runs. parse walks character
 * by character and copies literals, comments and escapes through the inherited helpers. At each ?
 * it either records the result marker or flushes the text so far as the segment before an IN
 * marker. The last '}' index is passed as the query length, so the scan stops before it.
 */
package org.cytevio.sql.query.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cytevio.internal.ParseException;
import org.cytevio.sql.NzConnection;
import org.cytevio.sql.query.NzCallableQuery;

public final class CallableQueryParser extends SimpleQueryParser implements ParameterizedQueryParser {

	private NzCallableQuery	callableQuery;
	/**
	 * Counts every ? marker, the result marker included; its final value becomes the parameter
	 * count.
	 */
	private int				paramIndex;

	public CallableQueryParser(NzConnection connection, NzCallableQuery callableQuery) {

		super(connection, callableQuery, callableQuery.getQuery(), callableQuery.getIndexOfLastCloseBrace());

		this.callableQuery = callableQuery;

	}

	public NzCallableQuery.ParseResult validate() throws ParseException {

		String method = "validate";

		connection.LOGGER.entry(getClass(), method);

		if (isInvalidProcedureCall(callableQuery.getIndexOfFirstOpenBrace(), callableQuery.getIndexOfLastCloseBrace())) {

			connection.LOGGER.exit(getClass(), method);

			return NzCallableQuery.ParseResult.INVALID_PROCEDURE;
		}

		if (isProcedureCall(callableQuery.getIndexOfFirstOpenBrace(), callableQuery.getIndexOfLastCloseBrace())) {

			connection.LOGGER.exit(getClass(), method);

			return NzCallableQuery.ParseResult.PROCEDURE_CALL;
		}

		connection.LOGGER.exit(getClass(), method);

		return NzCallableQuery.ParseResult.NOT_A_PROCEDURE;
	}

	@Override
	public NzCallableQuery parse() throws ParseException {

		String	method	= "parse";
		char	c		= 0;

		connection.LOGGER.entry(getClass(), method);

		// Starting after the opening '{' keeps both braces out of the segments.
		curPos = callableQuery.getIndexOfFirstOpenBrace() + 1;

		while (curPos < queryLength) {

			switch (c = queryString.charAt(curPos++)) {

				case SINGLE_QUOTE:
				case DOUBLE_QUOTE:

					curPos = processStringLiterals(c);

					break;

				case HYPHEN:

					nativeQueryToken.append(c);
					parameterizedQueryToken.append(c);

					if (curPos == queryLength) break;

					curPos = processSingleLineComment();

					break;

				case FORWARD_SLASH:

					nativeQueryToken.append(c);
					parameterizedQueryToken.append(c);

					if (curPos == queryLength) break;

					curPos = processMultiLineComment();

					break;

				case PARAMETER_MARKER:

					curPos = processPrameterMarker();

					break;

				// One space is kept and the rest of the run is skipped, so "p(a,   b)" becomes
				// "p(a, b)".
				case ' ':

					nativeQueryToken.append(c);
					parameterizedQueryToken.append(c);

					curPos = removeWhiteSpaces();

					break;

				// A nested '{' opens an escape such as {fn ...}, which is handed whole to the
				// query's escape parser.
				case '{':

					curPos = processEscapedFunctionCalls(c);

					break;

				default:

					nativeQueryToken.append(c);
					parameterizedQueryToken.append(c);

					break;

			}
		}

		// Flushes the text after the last marker, then sizes the params array to the marker count.
		callableQuery.update(nativeQueryToken, parameterizedQueryToken);
		callableQuery.getParam().update(paramIndex);

		connection.LOGGER.debug(getClass(), method, "Native Query: " + nativeQueryToken);

		connection.LOGGER.exit(getClass(), method);

		return callableQuery;

	}

	public int processPrameterMarker() {

		String method = "processPrameterMarker";

		connection.LOGGER.entry(getClass(), method);

		paramIndex++;

		// A marker at the end of the scanned text is counted but recorded in neither list.
		if (curPos == queryLength) {

			connection.LOGGER.exit(getClass(), method);

			return curPos;
		}

		// Whitespace after a marker is copied to neither buffer.
		curPos = removeWhiteSpaces();

		if (curPos == queryLength) {

			connection.LOGGER.exit(getClass(), method);

			return curPos;

		}

		char next = queryString.charAt(curPos);

		// "? =" marks the return value of the procedure
		if (next == '=') {

			// Neither '?' nor '=' is copied, and the increment steps past '='. So the native text
			// of {? = call p} starts at the space before call.
			processOutParameters();
			curPos++;

			connection.LOGGER.exit(getClass(), method);

			return curPos;

		}

		processInParameters();

		connection.LOGGER.exit(getClass(), method);

		return curPos;

	}

	private boolean isInvalidProcedureCall(int indexOfFirstOpenBrace, int indexOfLastCloseBrace) throws ParseException {

		final Pattern	pattern	= Pattern.compile("(\\?\\s*=)?\\s*call", Pattern.CASE_INSENSITIVE);

		// Without a leading '{', text that still begins with call or ? = call is rejected, because
		// a call must be braced. Any other text is a plain statement.
		if (indexOfFirstOpenBrace != 0) {

			Matcher	matcher = pattern.matcher(queryString.trim());

			if (matcher.find()) if (matcher.start() == 0) return true;

			return false;

		}

		// A leading '{' needs a '}' as the very last character. Whitespace before '{' sends the
		// query down the branch above instead.
		if ((indexOfFirstOpenBrace == 0) && ((indexOfLastCloseBrace < 0) || (indexOfLastCloseBrace != callableQuery.getQuery().length() - 1))) return true;

		// The trimmed text inside the braces must start with call, optionally after ? =. So {call
		// p(?)} passes and {select 1} fails.
		final String	strippedQuery	= queryString.substring(indexOfFirstOpenBrace + 1, indexOfLastCloseBrace).trim();

		Matcher			matcher			= pattern.matcher(strippedQuery);

		if (matcher.find()) {
			if (matcher.start() == 0)
				return false;
			else
				return true;
		}

		return true;
	}

	private boolean isProcedureCall(int indexOfFirstOpenBrace, int indexOfLastCloseBrace) throws ParseException {

		// This runs only after isInvalidProcedureCall, so a leading '{' here means a well-formed
		// call.
		if (indexOfFirstOpenBrace != 0) return false;

		return true;

	}

	private void processInParameters() {

		// The text gathered since the last marker becomes the segment in front of this marker,
		// with a placeholder added to its parameterized copy. Both buffers are cleared for the
		// next segment.
		callableQuery.getParam().getInParam().getInParamIndex().add(paramIndex);
		parameterizedQueryToken.append(callableQuery.shouldAddZero() ? "0" : null);
		callableQuery.update(nativeQueryToken, parameterizedQueryToken);
		nativeQueryToken.setLength(0);
		parameterizedQueryToken.setLength(0);

	}

	private void processOutParameters() {
		callableQuery.getParam().getOutParam().update(paramIndex);
	}
}
