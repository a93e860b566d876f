/*
 * Wraps one SQL string and, on parse, copies it character by character into a native form where
 * each brace escape block is replaced by its translation from parseEscapeSequence. Comments and
 * quoted literals are copied untouched, so braces inside them are not treated as escapes. The
 * first space sets the statement type from the leading word, and non-blank text after a ';' marks
 * it BATCH. toNativeString gives the rewritten text while escape processing is on, and the
 * original string otherwise.
 */
package org.cytevio.internal;

/**
 * Query representation of a simple query, This correspond to query based
 * protocol
 * 
 */
public class NzSimpleQuery extends NzQuery {

	private final String query;
	private final StringBuilder nativeQuery;

	private boolean parsed;
	private QueryType type;

	public NzSimpleQuery(String query) {
		this.query = query;
		this.nativeQuery = new StringBuilder();
	}

	public NzQuery parse() throws ParseException {
		if (query == null)
			throw new ParseException("Query can not be NULL");

		// parsed is set before the scan, so a second call returns at once even if the first one
		// threw partway. With escape processing off the type stays null.
		if (parsed || (isEscapeProcessing() == false))
			return this;
		parsed = true;

		int index = 0;

		char c = 0;
		char next = 0;
		int length = query.length();
		char quote = 0;
		char quoteInEscape = 0;
		byte curlyBraceCounter = 0;

		StringBuilder buffer = new StringBuilder();

		while (index < length) {
			switch (c = query.charAt(index++)) {
			case ('-'): {
				nativeQuery.append(c);
				if (index == query.length())
					break;
				next = query.charAt(index++);
				if (next == HYPHEN) {
					do {
						nativeQuery .append(next);
					} while (index < query.length()
							&& (next = query.charAt(index++)) != NEXT_LINE);

					if (next == NEXT_LINE) 
						nativeQuery.append(next);
				} else 
					// A lone '-' is an operator; the next character is read as any other.
					index--;

				break;
			}
			case ('/'): {
				nativeQuery.append(c);
				if (index == query.length())
					break;
				next = query.charAt(index++);
				// A lone '/' is an operator; the next character is read as any other.
				if (next != ASTERIX) {
					index--;
					break;
				}
				nativeQuery.append(next);
				if (next == ASTERIX) {
					while (index < query.length()) {
						next = query.charAt(index++);
						nativeQuery.append(next);
						if (next == ASTERIX && index < query.length()
								&& query.charAt(index) == FORWARD_SLASH) {
							nativeQuery.append(query.charAt(index++));
							break;
						}
					}
				}
				break;
			}
			case ('\''):
			case ('"')			:
				quote  = c;
				nativeQuery.append(c);
				while (index < query.length()) {
					c = query.charAt(index++);
					nativeQuery.append(c);
					if (c == quote) 
						break;

				}
				break;
			
			case ('{'):

				// The block is gathered up to its matching '}', ignoring braces inside quotes.
				// Running out of text first, or a block that cannot be translated, throws
				// ParseException. Each translation is followed by one added space.
				buffer = new StringBuilder();
				buffer.append(c);

				curlyBraceCounter = 1;
				quoteInEscape = 0;
				
				do {
					if (index >= query.length())
						throw new ParseException ("Syntax Error");
					
					c = query.charAt(index++);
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

					buffer.append(c);

				} while (curlyBraceCounter != 0);
				StringBuilder escapeBuilder = new StringBuilder();

				int val = parseEscapeSequence(buffer.toString(), escapeBuilder);
				switch (val) {
				case COMPLETE:
					nativeQuery.append(escapeBuilder + " ");
					break;
				case ERROR:
					throw new ParseException ("Syntax Error");
				}
				break;
				
				// Any non-whitespace character after a ';' marks the query BATCH. Trailing spaces,
				// tabs or line endings do not.
				case(';'):		
				
				nativeQuery.append(c);
				if (type == QueryType.BATCH)
 					break;
				while (index < query.length()) {
					next = query.charAt(index++);
					nativeQuery.append(next);
					switch (next) {
					case (' '):
					case ('\t'):
					case ('\n'):
					case ('\r'):
						break;
					default:
						type = QueryType.BATCH;
						break;
					}
					if (type == QueryType.BATCH)
						break;
				}
				break;
				
			// Only the first space sets the type, from the upper-cased text copied so far. "select
			// * from t" gives SELECT, a leading space or a comment before the keyword gives OTHER,
			// and a query with no space leaves the type null. The case falls through so that the
			// space itself is copied.
			case (' '):
				if (type == null) {
					String type = nativeQuery.toString().toUpperCase();  

					this.type = QueryType.getType(type.toUpperCase());
				}
			default			:
				nativeQuery.append(c);
			
				break;
			}
		}
		return this;
	}

	public String toString() {
		return query;
	}

	public QueryType getQueryType() {
		return type;
	}

	/**
	 * The native text stays empty until parse has run with escape processing on.
	 */
	public String toNativeString() {
		return isEscapeProcessing() ? nativeQuery.toString() : query;
	}
	
	public boolean isParsed() {
		return parsed;
	}

}
