/*
 * Maps each JDBC escape function, by the constant's name, to one or more SQL templates. invoke
 * takes the first template whose placeholder count equals the number of arguments. It inserts the
 * trimmed argument text verbatim, with no quoting.
 */
package org.cytevio.internal;

import java.util.ArrayList;

/**
 * JDBC escape scalar functions ({fn name(...)}) whose server spelling differs from the JDBC name.
 * invoke gives the server's SQL for the arguments; a wrong argument count throws, and the caller
 * then passes the call through unchanged.
 */
public enum EscapeFunction {
	UCASE("upper({0})"), LCASE("lower({0})"), CONCAT("({0}||{1})"), IFNULL("coalesce({0},{1})"),
	/**
	 * LOCATE has two forms, for two or three arguments. For LOCATE('b','abcb',3), position('b' in
	 * substr('abcb',3)) finds 'b' at 2 in 'cb'. Then 2+3-1 gives 4, the position in the whole
	 * string, while 0 (not found) stays 0.
	 */
	LOCATE("position({0} in {1})", "(case position({0} in substr({1},{2})) when 0 then 0 else position({0} in substr({1},{2}))+{2}-1 end)"),
	CURDATE("current_date"), CURTIME("current_time"), DATABASE("current_catalog"), USER("current_user"),
	CEILING("ceil({0})"), LOG("ln({0})"), LOG10("log({0})"), TRUNCATE("trunc({0},{1})"),
	YEAR("extract(year from {0})"), MONTH("extract(month from {0})"), DAYOFMONTH("extract(day from {0})"),
	HOUR("extract(hour from {0})"), MINUTE("extract(minute from {0})"), SECOND("extract(second from {0})");

	/** The server's SQL, one template per accepted argument count, {i} standing for argument i. */
	private final String[] templates;

	private EscapeFunction(String... templates) {
		this.templates = templates;
	}

	public String invoke(ArrayList<String> arguments) throws ParseException {
		for (String template : templates) {
			// Templates without placeholders, such as "current_date", count 0 and match only an
			// empty argument list.
			if (countArguments(template) == arguments.size()) {
				for (int i = 0; i < arguments.size(); i++) {
					// replace substitutes every occurrence, so an argument used several times,
					// like {2} in LOCATE's second form, appears in each place.
					template = template.replace("{" + i + "}", arguments.get(i).trim());
				}
				return template;
			}
		}
		// The message uses the constant's name in lowercase, for example "ucase".
		throw new ParseException("Wrong number of arguments for function " + name().toLowerCase());
	}

	private static int countArguments(String template) {
		int count = 0;
		// Counting stops at the first missing index, so placeholders must be numbered from {0}
		// without gaps.
		while (template.contains("{" + count + "}")) {
			count++;
		}
		return count;
	}
}
