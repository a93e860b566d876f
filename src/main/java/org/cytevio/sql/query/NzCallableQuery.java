/*
 * Classifies a prepared query and, when it is a procedure call written in braces as {? = call
 * name(?, ...)}, stores its text as segments around the parameter markers. parse asks
 * CallableQueryParser which case applies: plain statements use the superclass parse, and calls are
 * scanned into update and Param. toNativeString then joins the segments with the bound values and
 * skips the result marker.
 */
package org.cytevio.sql.query;

import java.util.ArrayList;

import org.cytevio.error.NzSQLException;
import org.cytevio.internal.NzPreparedQuery;
import org.cytevio.internal.NzQuery;
import org.cytevio.internal.ParseException;
import org.cytevio.sql.NzConnection;
import org.cytevio.sql.query.parser.CallableQueryParser;

public class NzCallableQuery extends NzPreparedQuery {

	/**
	 * Inner class that writes the enclosing query's numberOfParams and params directly.
	 */
	public class Param {

		private final OutParam	outParam	= new OutParam();
		private final InParam	inParam		= new InParam();

		public OutParam getOutParam() {
			return outParam;
		}

		public InParam getInParam() {
			return inParam;
		}

		/**
		 * Called when the scan ends, with the count of all markers including the result marker. It
		 * allocates a new params array, so values set earlier are dropped; {? = call p(?, ?)}
		 * gives 3.
		 */
		public void update(int paramCount) {
			numberOfParams = paramCount;
			params = new String[numberOfParams];
		}

	}

	public class InParam {
		/**
		 * Holds 1-based numbers of markers that take a value. For a call these skip the result
		 * marker, so {? = call p(?)} stores [2].
		 */
		private ArrayList<Integer> inParamIndex			= new ArrayList<Integer>();
		InParam() {
		}

		public ArrayList<Integer> getInParamIndex() {
			return inParamIndex;
		}
	}

	public class OutParam {

		private ArrayList<Integer> resParamIndex	= new ArrayList<Integer>();
		private ArrayList<Integer> outParamIndex	= new ArrayList<Integer>();

		private int				   numberOfResParams;

		OutParam() {
		}

		/**
		 * Records a marker followed by '=' as the result marker.
		 */
		public void update(int paramIndex) {
			resParamIndex.add(paramIndex);
			this.numberOfResParams++;
		}

		public ArrayList<Integer> getOutParamIndex() {
			return outParamIndex;
		}

		public int getNumberOfResParams() {
			return numberOfResParams;
		}

		public ArrayList<Integer> getResParamIndex() {
			return resParamIndex;
		}
	}

	public enum ParseResult {
		NOT_A_PROCEDURE, INVALID_PROCEDURE, PROCEDURE_CALL;
	}

	protected final StringBuilder	callableQueryString;
	protected int					indexOfFirstOpenBrace;
	protected int					indexOfLastCloseBrace;

	protected final Param			param;
	private boolean					isCallableQuery;
	protected NzConnection	connection;

	public NzCallableQuery(NzConnection connection, String query) {

		super(query);
		this.connection			= connection;
		callableQueryString		= new StringBuilder();
		param					= new Param();
		// The call path needs '{' at position 0 and '}' as the last character, and these indexes
		// bound the scan.
		// A null query gets no indexes here; parse rejects it.
		indexOfFirstOpenBrace	= query == null ? -1 : query.indexOf('{');
		indexOfLastCloseBrace	= query == null ? -1 : query.lastIndexOf('}');

	}

	@Override
	public NzQuery parse() throws ParseException {

		String method = "parse";

		connection.LOGGER.entry(getClass(), method);

		if (query == null){

			ParseException	ex = new ParseException("Query can not be NULL");

			connection.LOGGER.fatal(getClass(), method, ex);
			throw ex;

		}

		if (!parsed) {

			connection.LOGGER.info(getClass(), method, "Parsing procedure call.....");

			final CallableQueryParser callableQueryParser = new CallableQueryParser(connection, this);

			final ParseResult result = callableQueryParser.validate();
			// A malformed call fails here. Text without a leading '{' is parsed as an ordinary
			// prepared statement, and a call is scanned and typed OTHER.
			switch (result) {

				case INVALID_PROCEDURE:

					ParseException	ex = new ParseException("Invalid procedure call syntax");

					connection.LOGGER.fatal(getClass(), method, ex);
					throw ex;

				case NOT_A_PROCEDURE:

					final NzQuery parsedQuery = super.parse();

					// Each parameter counted by the superclass becomes an IN parameter. The result
					// list stays empty, so toNativeString delegates to the superclass.
					for (int i = 1; i <= params.length; i++) {
						param.inParam.inParamIndex.add(i);
					}

					return parsedQuery;

				case PROCEDURE_CALL:

					callableQueryParser.parse();
					this.type = NzQuery.QueryType.OTHER;
					isCallableQuery = true;
					break;
			}

			parsed = true;

		}

		connection.LOGGER.exit(getClass(), method);

		return this;
	}

	@Override
	public String toNativeString() throws NzSQLException {

		String method = "toNativeString";

		connection.LOGGER.entry(getClass(), method);

		// Without a result or OUT marker, segments line up with params from index 1.
		if (param.outParam.resParamIndex.size() < 1 && param.outParam.outParamIndex.size() < 1) return super.toNativeString();

		final StringBuilder buffer	= new StringBuilder();
		final int			length	= nativeQueryTokens.size();

		// When a result marker exists, segment i is followed by marker i+2, because marker 1 adds
		// no segment. For {? = call f(?, ?)} the segments " call f(" and ", " take params[1] and
		// params[2]; ")" at paramIdx 4 > 3 takes nothing.
		int					paramIdx = param.outParam.resParamIndex.size() < 1 ? 1 : 2;

		for (int i = 0; i < length; i++, paramIdx++) {

			buffer.append(nativeQueryTokens.get(i));

			// The trailing segment gets no value, and OUT markers below get none either.
			if (paramIdx > numberOfParams) continue;

			if (param.outParam.outParamIndex.contains(paramIdx)) continue;

			// Every IN marker must be bound before rendering.
			if (params[paramIdx - 1] == null) {

				NzSQLException	ex = new NzSQLException("cytevio.prep.param",
																		 "HY010",
																		 11410,
																		 new Object[] { Integer.valueOf(i + 2) });

				connection.LOGGER.fatal(getClass(), method, ex);
				throw ex;

			}

			// A negative value right after a minus sign would otherwise start a "--" comment.
			if (params[paramIdx - 1].startsWith("-") && buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '-')
				buffer.append(' ');
			buffer.append(params[paramIdx - 1]);

		}

		connection.LOGGER.exit(getClass(), method);

		return buffer.toString();

	}

	public boolean isCallableQuery() {
		return isCallableQuery;
	}

	public StringBuilder getCallableQueryString() {
		return callableQueryString;
	}

	public int getIndexOfFirstOpenBrace() {
		return indexOfFirstOpenBrace;
	}

	public int getIndexOfLastCloseBrace() {
		return indexOfLastCloseBrace;
	}

	public String getQuery() {
		return query;
	}

	public boolean shouldAddZero(){
		return shouldAddZero;
	}

	/**
	 * Appends one segment and its parameterized twin. An empty native segment is skipped together
	 * with its parameterized text.
	 */
	public void update(StringBuilder token, StringBuilder cToken) {

		if (token.length() > 0) {

			nativeQueryTokens.add(token.toString());
			callableQueryString.append(cToken);

		}
	}

	public Param getParam() {
		return param;
	}

}
