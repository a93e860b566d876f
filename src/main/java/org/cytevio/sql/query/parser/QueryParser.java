/*
 * Declares the characters a query parser reacts to and the scanning steps it offers; each process
 * method returns the position where scanning resumes.
 */
package org.cytevio.sql.query.parser;

import org.cytevio.internal.ParseException;
import org.cytevio.sql.query.NzCallableQuery;

public interface QueryParser {

	public static final char	HYPHEN				= '-';

	public static final char	FORWARD_SLASH		= '/';

	public static final char	NEXT_LINE			= '\n';

	public static final char	ASTERIX				= '*';

	public static final char	SINGLE_QUOTE		= '\'';

	public static final char	DOUBLE_QUOTE		= '\"';

	public static final char	BACKWORD_SLASH		= '\\';

	public static final char	PARAMETER_MARKER	= '?';

	/**
	 * Both values are negative, so they can't be mistaken for a position.
	 * processEscapedFunctionCalls compares the escape parser's result with them.
	 */
	public static final int		ERROR				= -1;
	public static final int		COMPLETE			= -2;

	public NzCallableQuery parse() throws ParseException;

	public int processSingleLineComment();

	public int processMultiLineComment();

	public int processStringLiterals(char c);

	public int removeWhiteSpaces();

	public int processEscapedFunctionCalls(char c) throws ParseException;

}
