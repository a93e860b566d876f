package org.cytevio.sql.query.parser;

/**
 * Marks the query parsers that split a statement at its parameter markers.
 */
public interface ParameterizedQueryParser {

}
