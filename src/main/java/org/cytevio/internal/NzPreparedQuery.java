/*
 * Splits a SQL string with '?' markers into literal segments and keeps two renderings of it. The
 * native one has bound values spliced between the segments; the prepared one has no markers, and
 * its integer or ALL LIMIT operands and any marker after LIMIT or OFFSET become 0. parse scans the
 * text once, skipping quotes, comments and brace escapes, counting markers and classifying the
 * statement by its first word, by extra text after ';' (BATCH) or by a closing LIMIT clause
 * (SELECT_LIMIT). parse must run first, since it sizes the arrays that setParameter fills,
 * toNativeString reads and addBatch copies into batch rows while tracking the longest value per
 * position. toPreparedQuery wraps the prepared text in an inner query that reports the outer type.
 */
package org.cytevio.internal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cytevio.error.NzSQLException;

public class NzPreparedQuery extends NzQuery {

    protected final String query;
    /**
     * Literal text between parameter markers, in order; toNativeString writes parameter i after
     * entry i, and a final entry holds any text after the last marker.
     */
    protected final ArrayList<String> nativeQueryTokens;
    /**
     * Prepared text built alongside the native segments, with " 0 " where LIMIT operands or
     * markers after LIMIT or OFFSET stood.
     */
    protected final StringBuilder preparedQuery;
    /**
     * Set on the first parse so later calls return without rescanning; setParameter refuses to run
     * until it is true.
     */
    protected boolean parsed;
    /**
     * Stays null until the first word maps to a type; the scan may later set BATCH or
     * SELECT_LIMIT.
     */
    protected QueryType type;
    /**
     * Count of '?' markers outside quotes, comments and escapes; it sizes params and
     * maxParamLength.
     */
    protected int numberOfParams;
    protected String[] params;
    /**
     * Rows added by addBatch, each a separate array holding one value per parameter.
     */
    protected final Vector<String[]> batch;
    /**
     * Set after an OFFSET keyword or at a marker inside a LIMIT clause, and cleared at the next
     * marker anywhere, which then contributes " 0 " to the prepared text.
     */
    protected boolean shouldAddZero = false;
    /**
     * Longest value seen per parameter position across addBatch calls, indexed from 0.
     */
    protected int[] maxParamLength;

    public NzPreparedQuery(String query) {
        this.query = query;
        this.nativeQueryTokens = new ArrayList<String>();
        this.preparedQuery = new StringBuilder();
        this.batch = new Vector<String[]>();
    }

    @Override
    public NzQuery parse() throws ParseException {
        int index = 0;
        char c = 0, next = 0;
        if (query == null)
            throw new ParseException("Query can not be NULL");
        if (!parsed) {
            parsed = true;
            int length = query.length();
            // token collects native text and pToken prepared text since the last marker; buffer
            // holds a pending escape or keyword candidate.
            StringBuilder buffer = new StringBuilder(), token = new StringBuilder(), pToken = new StringBuilder();
            
//        	 Adding Char L,I,M,I,T to check for valid "limit" KEYWORD
            char[] limitCharArr = { 'L', 'I', 'M', 'I', 'T' };
            
//        	 Adding Char O,F,F,S,E,T to check for valid "offset" KEYWORD
            char[] offsetCharArr = { 'O', 'F', 'F', 'S', 'E', 'T' };

            // Each case consumes one character and may read further ahead; index always points at
            // the next unread character.
            while (index < length) {
                switch (c = query.charAt(index++)) {

                case '-':
                    token.append(c);
                    pToken.append(c);
                    // A '-' or '/' at the very end has nothing after it to test, so it stays plain
                    // text.
                    if (index == query.length()) break;
                    index = parseSingleLineComment(token, pToken, index);
                    break;
                case '/':
                    token.append(c);
                    pToken.append(c);
                    if (index == query.length()) break;
                    index = parseMultiLineComment(token, pToken, index);
                    break;
                case '{':	
                    // Collect the whole brace-balanced escape, ignoring braces inside quotes;
                    // running out of text first is a syntax error. E.g. "{fn ucase('{')}" closes
                    // only at the final brace, since the quoted '{' is not counted.
                    buffer = new StringBuilder();
                    buffer.append(c);
                    byte curlyBraceCounter = 1;
                    char quoteInEscape = 0;
                    do {
                        if (index >= query.length())
                            throw new ParseException("Syntax Error");
                        c = query.charAt(index++);
                        if (quoteInEscape == 0) {
                            switch (c) {
                            case '\'':
                            case '"':
                                quoteInEscape = c;
                                break;
                            case '{':
                                curlyBraceCounter++;
                                break;
                            case '}':
                                curlyBraceCounter--;
                            }
                        } else {
                            if (c == quoteInEscape)
                                quoteInEscape = 0;
                        }
                        buffer.append(c);
                    } while (curlyBraceCounter != 0);
                    StringBuilder escapeBuilder = new StringBuilder();
                    int val = parseEscapeSequence(buffer.toString(), escapeBuilder);
                    // A result of COMPLETE takes the rewritten escape text, and ERROR rejects it as
                    // a syntax error.
                    if (val == COMPLETE) {
                        token.append(escapeBuilder + " ");
                        pToken.append(escapeBuilder + " ");
                    } else if (val == ERROR) {
                        throw new ParseException("Syntax Error");
                    }
                    // With any other result neither builder receives the escape text.
                    break;
                case '?':
                    // Markers are never copied into either builder; the text before them becomes
                    // one segment.
                    processParameterMarker(token, pToken);
                    break;
                case ';':
                    token.append(c);
                    // Once the statement is a batch, later semicolons are just copied.
                    if (type == QueryType.BATCH)
                        break;
                    // Blanks after ';' are copied and skipped; the first other character marks the
                    // query as BATCH and is copied without going through the switch. A trailing ";
                    // " leaves the type unchanged.
                    while (index < query.length()) {
                    	next = query.charAt(index++);
                        token.append(next);
                        if (next == ' ' || next == '\t' || next == '\n' || next == '\r')
                            continue;
                        type = QueryType.BATCH;
                        break;
                    }
                    break;
                case ' ':
                    // Only a space triggers type detection, on the text collected so far in this
                    // segment; e.g. "select * from t" gives getType("SELECT"). A tab or newline
                    // after the first word does not trigger it.
                    if (type == null) {
                        String type = token.toString().toUpperCase();
                        this.type = QueryType.getType(type.toUpperCase());
                    }
                    token.append(c);
                    pToken.append(c);
                    break;

                case '\'':
                case '"':
                    char quote = c;
                    token.append(c);
                    pToken.append(c);
                    // Copy up to and including the matching quote; a doubled quote as in 'it''s'
                    // closes and reopens, and an unterminated literal runs to the end. Markers
                    // inside are not counted.
                    while (index < query.length()) {
                        c = query.charAt(index++);
                        token.append(c);
                        pToken.append(c);
                        if (c == quote)
                            break;
                    }
                    break;
                case 'L':
                case 'l':
                    // index is already past the letter, so index - 2 is the character before it;
                    // the keyword test runs only at the start of the text or after whitespace, so
                    // in "xlimit" the 'l' is plain text.
                    int indexOfCharacterBeforeL = index -2 ;
                    if (indexOfCharacterBeforeL >=0 && ! Character.isWhitespace(query.charAt(indexOfCharacterBeforeL))) {
                        token.append(c);
                        pToken.append(c);
                        break;
                    }
                    clearBuffer(buffer);
                    
                    buffer.append(c);

                    // Match the remaining letters case-insensitively; the first mismatching
                    // character is consumed into buffer and copied as text without being checked
                    // by the switch.
                    int limitArrayIndex = 1;
                    boolean isLimitKeyWord = true;
                    
                    while (index < query.length() && limitArrayIndex < limitCharArr.length) {
                        next = query.charAt(index++);

                        if (Character.toUpperCase(next) != limitCharArr[limitArrayIndex])
                        {
                            buffer.append(next);
                            isLimitKeyWord = false;
                            break;
                        }
                        
                        limitArrayIndex++;
                        buffer.append(next);
                        next = 0;
                    }
                    
                    // The word must be followed by whitespace, so "limits", or "limit" at the very
                    // end, stays plain text. The whitespace is copied but not consumed;
                    // parseLimitClause starts from it.
                    if (isLimitKeyWord && index < length && Character.isWhitespace(query.charAt(index))) {
                            token.append(buffer).append(query.charAt(index));
                            pToken.append(buffer).append(query.charAt(index));
                            index = parseLimitClause(token, pToken,buffer,index);
                    } else {
                        token.append(buffer);
                        pToken.append(buffer);
                    }
                    break;
                case 'O':
                case 'o':
                	// Same start-of-word test as for LIMIT.
                	int indexOfCharacterBeforeO = index -2 ;
                    if (indexOfCharacterBeforeO >=0 && ! Character.isWhitespace(query.charAt(indexOfCharacterBeforeO))) {
                        token.append(c);
                        pToken.append(c);
                        break;
                    }
                    clearBuffer(buffer);
                    buffer.append(c);

                    int offsetArrayIndex = 1;
                    boolean isOffsetKeyWord = true;
                    
                    while (index < query.length() && offsetArrayIndex < offsetCharArr.length) {
                        next = query.charAt(index++);

                        if (Character.toUpperCase(next) != offsetCharArr[offsetArrayIndex])
                        {
                            buffer.append(next);
                            isOffsetKeyWord = false;
                            break;
                        }
                        
                        offsetArrayIndex++;
                        buffer.append(next);
                        next = 0;
                    }
                        
                    // A whole OFFSET word sets shouldAddZero so a following marker yields " 0 " in
                    // the prepared text; a literal number after OFFSET is copied unchanged by
                    // later cases.
                    if (isOffsetKeyWord && index < length && Character.isWhitespace(query.charAt(index))) {
                    	shouldAddZero = true;
                    	token.append(buffer).append(query.charAt(index));
                        pToken.append(buffer).append(query.charAt(index));
                        clearBuffer(buffer);
                    } else {
                        token.append(buffer);
                        pToken.append(buffer);
                    }
                    break;
                    
                default:
                    token.append(c);
                    pToken.append(c);
                }
            }
            // The final segment is kept only when non-empty, so nativeQueryTokens holds
            // numberOfParams or numberOfParams + 1 entries.
            if (token.length() > 0) {
                nativeQueryTokens.add(token.toString());
                preparedQuery.append(pToken);
            }
            // Sized only now, after the scan has counted the markers.
            this.params = new String[numberOfParams];
            this.maxParamLength = new int[numberOfParams];
        }
        return this;
    }

    private int parseMultiLineComment(StringBuilder token, StringBuilder pToken, int index) {
        char next;
        next = query.charAt(index++);

        // Only "/*" opens a comment; any other character is left for the caller to read.
        if (next != '*')
            return index - 1;

        token.append(next);
        pToken.append(next);
        if (next == '*') {

            do {
                if (index >= query.length())
                    return index;
                next = query.charAt(index++);
                token.append(next);
                pToken.append(next);
            } while ((next != '*') || (index >= query.length()) || (query.charAt(index) != '/'));

            next = query.charAt(index++);
            token.append(next);
            pToken.append(next);
        }

        return index;
    }

    /**
     * Called with index just after '-'. With "--" it copies up to and including the newline.
     * Otherwise it copies nothing and leaves the next character for the caller.
     */
    private int parseSingleLineComment(StringBuilder token, StringBuilder pToken, int index) {
        char next;
        next = query.charAt(index++);

        if (next == '-') {
            do {
                token.append(next);
                pToken.append(next);
            } while ((index < query.length()) && ((next = query.charAt(index++)) != '\n'));
            // The loop condition read the newline without appending it; when the text ends without
            // a newline nothing more is added.
            if (next == '\n') {
                token.append(next);
                pToken.append(next);
            }
        }

        else {
            index--;
        }

        return index;
    }

    /**
     * Scans LIMIT operands from the whitespace after the keyword and returns the index of the
     * first character left for parse. Integer or ALL operands go unchanged to token and as " 0 "
     * to pToken; a marker counts as a parameter. E.g. "LIMIT 10 OFFSET 5" puts " 10 " in token and
     * " 0 " in pToken, stops at 'O', and since isSelectLimit accepts "OFFSET 5" sets SELECT_LIMIT.
     */
    private int parseLimitClause(StringBuilder token, StringBuilder pToken,StringBuilder buffer, int index) {
        char next;
        char ch;
        boolean end = false;
        clearBuffer(buffer);

        // Step back to the keyword's last letter, since skipWhiteSpaces looks from the character
        // after index.
        index--;
        index = skipWhiteSpaces(token, pToken, index);

        // Inside this loop index points at the current, not yet consumed, character.
        while (index < query.length() && (end == false)) {
            next = query.charAt(index);

            switch (next) {
            case '?':
            	this.shouldAddZero = true ;
                processParameterMarker(token, pToken);
                index = skipWhiteSpaces(token, pToken, index);
                clearBuffer(buffer);

                // Only the marker or blanks already copied remain, so the LIMIT ends the
                // statement and index moves past the end.
                if (index == query.length() - 1 && (query.charAt(index) == '?' || Character.isWhitespace(query.charAt(index)))) {
                    this.type = QueryType.SELECT_LIMIT;
                    index++;
                } else {
                    ch = query.charAt(index);
                    // A comma means another operand follows and the loop handles it next; anything
                    // else ends the clause and is left for parse.
                    if (ch == ',') {
                        break;
                    }
                    end = true;
                }
                break;
            case ',':
                // E.g. "LIMIT 5, 10" puts "5," in token and " 0 ," in pToken, then skips the
                // blanks after the comma.
                token.append(buffer).append(next);
                
                if (isValidLimitOpd(buffer.toString().trim()))
                {
                	pToken.append(" 0 ").append(next);	
                }
                else {
                	pToken.append(buffer).append(next);
	            }
	                
	            index = skipWhiteSpaces(token, pToken, index);
	            clearBuffer(buffer);
	            break;
	            
            case '\t':
            case '\n':
            case ' ':    	
                // A blank ends an operand: "10 " puts " 10 " in token and " 0 " in pToken, without
                // the blank itself. Only a following marker or comma keeps the clause going.
                String operand = buffer.toString().trim();

                if (isValidLimitOpd(operand)) {
	                	token.append(' ' + operand + ' ');
	                    pToken.append(" 0 ");
	            } else {
	            	token.append(buffer).append(next);
	                pToken.append(buffer).append(next);
	            }
            	
                clearBuffer(buffer);
                index = skipWhiteSpaces(token, pToken, index);

                ch = query.charAt(index);
                if (ch == '?' || ch == ',') {
                    break;
                }
                end = true;
                break;

            case '-':
                token.append(next);
                pToken.append(next);
                index++;
                if (index == query.length())
                    break;
                index = parseSingleLineComment(token, pToken, index);
                // Step back one because the comment parsers return the next unread position, while
                // skipWhiteSpaces expects the last consumed one.
                index--;
                index = skipWhiteSpaces(token, pToken, index);

                break;
            case '/':
                token.append(next);
                pToken.append(next);
                index++;
                if (index == query.length())
                    break;
                index = parseMultiLineComment(token, pToken, index);
                index--;
                index = skipWhiteSpaces(token, pToken, index);

                break;
            case ';':
                // The ';' is not consumed, so parse still copies it and checks for a batch.
                this.type = QueryType.SELECT_LIMIT;
                end = true;
                break;
            default:
                buffer.append(next);
                index++;
            }

        }

        // The text left after the clause decides SELECT_LIMIT, e.g. nothing at all or "OFFSET ?".
        if (isSelectLimit(index))
        {
            this.type = QueryType.SELECT_LIMIT;
        }
        // Flush an operand still pending when the text ended, e.g. a final "LIMIT 5" gives "5" in
        // token and " 0 " in pToken.
        token.append(buffer);
        if (isValidLimitOpd(buffer.toString().trim()))
        {
        	pToken.append(" 0 ");
        }
        else {
        	pToken.append(buffer);
        }

        return index;
    }

	private boolean isSelectLimit(int indexOfLimitClause) {
		String queryTail = query.substring(indexOfLimitClause).trim();
        if(!queryTail.endsWith(";")){
        	queryTail = queryTail + ";";
        }
		String regex = "(/\\*(.|\r|\n)*?\\*/)|(--.*\\\n)|\\s|;";
		Pattern pattern = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(queryTail);
		int start = 0;
		int end = 0;
		List<String> validQueryTokens = new ArrayList<String>();

		while (matcher.find()) {
			start = matcher.start();
			final String token = queryTail.substring(end, start);
			if (token.length() != 0) {
				validQueryTokens.add(token);
			}
			end = matcher.end();
		}
		
		if (validQueryTokens.size() > 2 )
		{
			return false ;
		}
		if (validQueryTokens.size() == 0 ) {
			return true ;
		}
		if (validQueryTokens.size() == 2) {
			return (validQueryTokens.get(0).equalsIgnoreCase("OFFSET") && (isInteger(validQueryTokens.get(1)) 
																			|| validQueryTokens.get(1).equals("?")));
		}
		return false ;
	}
    
    /**
     * Closes the current segment: native text becomes a new entry and prepared text goes to
     * preparedQuery, followed by " 0 " when shouldAddZero is set. Both builders are emptied and
     * the flag reset for the next marker.
     */
    private void processParameterMarker(StringBuilder token, StringBuilder pToken) {
        numberOfParams++;
        nativeQueryTokens.add(token.toString());
        preparedQuery.append(pToken).append(shouldAddZero? " 0 " : null) ;
        clearBuffer(token);
        clearBuffer(pToken);
        shouldAddZero = false ;
    }

    /**
     * Copies the whitespace after index to both builders and returns the position of the first
     * non-blank; it never passes the last index. E.g. from 4 in "limit  5" it copies two blanks
     * and returns 7.
     */
    private int skipWhiteSpaces(StringBuilder token, StringBuilder pToken, int index) {
        char ch = 0;
        while (index < query.length() - 1 && Character.isWhitespace(ch = query.charAt(++index))) {
            token.append(ch);
            pToken.append(ch);
        }
        return index;
    }
    
    private void clearBuffer(StringBuilder buffer) {
        buffer.setLength(0);
    }
    
    /**
     * ALL is accepted in any case, besides integers as judged by isInteger.
     */
    private boolean isValidLimitOpd(String operand) {
        return (operand.equalsIgnoreCase("ALL") || isInteger(operand));
    }


    @Override
    public String toString() {
        return query;
    }

    /**
     * Positions are 1-based; one outside 1..numberOfParams is rejected before the array is
     * touched. toNativeString splices the value in as given.
     */
    public void setParameter(int index, String parameter) throws SQLException {
        if (!parsed)
            throw new NzSQLException("cytevio.query.not.parsed", "HY000", 1100, new Object[0]);
        if (index < 1 || index > this.numberOfParams)
            throw new NzSQLException("cytevio.param.idx.out.of.range", "07009", 11430, new Object[] { Integer.valueOf(index) });
        this.params[index - 1] = parameter;
    }

    /**
     * Every position returns to null, so toNativeString fails until each is set again.
     */
    public void clearParameters() {
        for (int i = 0; i < this.params.length; i++)
            this.params[i] = null;
    }

    public NzQuery.QueryType getQueryType() {
        return this.type;
    }

    /**
     * Writes segment i followed by parameter i, and a final segment alone. E.g. segments "a = "
     * and " AND b = " with values 1 and 'x' give "a = 1 AND b = 'x'".
     */
    public String toNativeString() throws NzSQLException {
        StringBuilder buffer = new StringBuilder();
        int length = this.nativeQueryTokens.size();
        for (int i = 0; i < length; i++) {
            buffer.append(this.nativeQueryTokens.get(i));
            if (i < this.numberOfParams) {
                if (this.params[i] == null)
                    throw new NzSQLException("cytevio.prep.param", "HY010", 11410, new Object[] { Integer.valueOf(i + 1)});
                // A negative value right after a minus sign would otherwise start a "--" comment.
                if (this.params[i].startsWith("-") && buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '-')
                    buffer.append(' ');
                buffer.append(this.params[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * Only a plain SELECT gets " limit 0" appended; a SELECT_LIMIT query already carries zeroed
     * limit operands in preparedQuery.
     */
    public NzQuery toPreparedQuery() {
        String pQuery = this.preparedQuery.toString();
        if (this.type == QueryType.SELECT) {
            pQuery = pQuery + " limit 0";
        }

        return new NzSelectQueryToPrepare(pQuery);
    }

    public boolean isParsed() {
        return this.parsed;
    }

    public int getNumberOfParameters() {
        return this.numberOfParams;
    }

    /**
     * Copies the current values into a new row, so later setParameter calls leave stored rows
     * alone, and raises maxParamLength where a value is longer. Each value's length is read, so
     * every parameter must be non-null here.
     */
    public void addBatch() {
        String[] row = new String[this.params.length];
        for (int i = 0; i < this.params.length; i++) {
            if(i >= maxParamLength.length)
            {
                maxParamLength[i] = this.params[i].length();
            }
            else if(this.params[i].length() > getMaxParamLength(i)){
                    maxParamLength[i] = this.params[i].length();
            }
            row[i] = this.params[i];
        }
        this.batch.add(row);
    }

    public void clearBatch() {
        this.batch.clear();
    }

    public int batchSize() {
        return this.batch.size();
    }

    /**
     * Batch rows are 0-based here, unlike setParameter positions; the stored array itself is
     * returned.
     */
    public String[] get(int index) throws SQLException {
        if (index < 0 || index >= batch.size())
            throw new NzSQLException("cytevio.idx.out.of.range", "HY000", 1021, new Object[] { Integer.valueOf(index)});
        return batch.elementAt(index);
    }

    /**
     * Fixed prepared text that reports itself as parsed; parse returns it unchanged and both
     * string forms give the text.
     */
    protected class NzSelectQueryToPrepare extends NzQuery {
        private final String sql;

        public NzSelectQueryToPrepare(String sql) {
            this.sql = sql;
        }

        public NzQuery.QueryType getQueryType() {
            // Reads the outer type on each call, so it follows any later change there.
            return NzPreparedQuery.this.type;
        }

        public boolean isParsed() {
            return true;
        }

        public NzQuery parse() throws ParseException {
            return this;
        }

        public String toNativeString() {
            return this.sql;
        }

        public String toString() {
            return this.sql;
        }

    }

    public int getMaxParamLength(int index) {
        // A position past the array gives 0 instead of failing.
        if (index >= maxParamLength.length)
            return 0;
        else
            return maxParamLength[index];
    }

}
