/*
 * Reports the driver's and the server's capabilities to JDBC callers. Most answers are fixed
 * constants. The product version, identifier case, URL, user and read-only state are asked of the
 * NzConnection given at construction on every call, so they follow that connection and nothing is
 * cached here. The catalog calls and the wrapper calls throw rather than return empty results, so
 * a tool that browses tables or unwraps this object gets an exception. Apart from that one
 * connection reference, the class keeps no state.
 */
package org.cytevio.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

import org.cytevio.Driver;
import org.cytevio.error.NzFeatureNotSupportedException;
import org.cytevio.error.NzMethodNotImplementedException;

/**
 * Answers what the driver itself knows about the server and about what NzConnection, NzStatement
 * and NzResultSet implement. The catalog calls, which would need queries on the server's catalog,
 * are not implemented.
 */
public class NzDatabaseMetadata implements DatabaseMetaData {

	/**
	 * The connection every live answer is read from; it is never reassigned, and getConnection
	 * hands back this same object.
	 */
	private final NzConnection connection;

	/**
	 * No check is made here; a null connection only shows up when a method that reads it is
	 * called.
	 */
	public NzDatabaseMetadata(NzConnection connection) {
		this.connection = connection;
	}

	// product, driver and connection
	public String getDatabaseProductName() throws SQLException { return Driver.DATABASE_PRODUCT_NAME; }
	/**
	 * Asked of the connection on each call, as are the major and minor numbers below; the two can
	 * only disagree if the connection's own answers do.
	 */
	public String getDatabaseProductVersion() throws SQLException { return connection.getDatabaseVersionString(); }
	public int getDatabaseMajorVersion() throws SQLException { return connection.getDatabaseMajorVersion(); }
	public int getDatabaseMinorVersion() throws SQLException { return connection.getDatabaseMinorVersion(); }
	public String getDriverName() throws SQLException { return Driver.NAME; }
	public String getDriverVersion() throws SQLException { return Driver.getVersion(); }
	public int getDriverMajorVersion() { return Driver.MAJOR_VERSION; }
	public int getDriverMinorVersion() { return Driver.MINOR_VERSION; }
	/**
	 * JDBC 4.2 is claimed as two fixed numbers, independent of the driver version returned just
	 * above.
	 */
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 2; }
	/**
	 * URL and user are read through the connection's data source on each call, not from the
	 * connection object itself.
	 */
	public String getURL() throws SQLException { return connection.getDatasource().getUrl(); }
	public String getUserName() throws SQLException { return connection.getDatasource().getUser(); }
	public Connection getConnection() throws SQLException { return connection; }
	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
	/**
	 * sqlStateSQL is the DatabaseMetaData constant saying SQLSTATE values follow the SQL standard
	 * form rather than the X/Open one.
	 */
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	/**
	 * Agrees with NzPreparedStatament.setRowId, which throws on every call.
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public boolean usesLocalFiles() throws SQLException { return false; }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }

	// transactions: READ COMMITTED and SERIALIZABLE (NzConnection.setTransactionIsolation), no savepoints
	public boolean supportsTransactions() throws SQLException { return true; }
	/**
	 * READ COMMITTED is the reported default, so a caller wanting SERIALIZABLE has to set it
	 * explicitly.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_READ_COMMITTED; }
	/**
	 * Exactly two levels pass; for example READ UNCOMMITTED, REPEATABLE READ and TRANSACTION_NONE
	 * all give false. Keep this in step with the levels the connection accepts.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_SERIALIZABLE; }
	public boolean supportsMultipleTransactions() throws SQLException { return true; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return true; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	/**
	 * Cursors do not survive a commit or a rollback, while statements do: a statement may run
	 * again after a commit, but its open result set cannot be read on. This matches the
	 * CLOSE_CURSORS_AT_COMMIT holdability below.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }

	// statements and result sets: batches, forward-only read-only result sets closed at commit
	public boolean supportsBatchUpdates() throws SQLException { return true; }
	public boolean supportsMultipleResultSets() throws SQLException { return true; }
	/**
	 * A statement may yield several results in turn, but only one is open at a time.
	 */
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return true; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return true; }
	public boolean allProceduresAreCallable() throws SQLException { return false; }
	public boolean allTablesAreSelectable() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	/**
	 * Only TYPE_FORWARD_ONLY is true; TYPE_SCROLL_INSENSITIVE and TYPE_SCROLL_SENSITIVE give
	 * false.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
	/**
	 * Both parts must match: FORWARD_ONLY with CONCUR_UPDATABLE gives false, and so does any
	 * scrollable type with CONCUR_READ_ONLY.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
	/**
	 * The check and the default below agree, so asking for HOLD_CURSORS_OVER_COMMIT is answered
	 * false.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	/**
	 * For every type argument these visibility and detection answers are false, which fits result
	 * sets that are read-only and forward-only.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }

	// identifiers and names: the case is the one the server reported (NzConnection.isUpperCase)
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	/**
	 * A single backslash, as a one-character Java string, escapes % and _ in the pattern arguments
	 * of catalog calls.
	 */
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	/**
	 * Exactly one of these two answers is true for any connection, and isUpperCase decides which.
	 * True means unquoted names are stored in upper case, false means lower case.
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException { return connection.isUpperCase(); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return !connection.isUpperCase(); }
	/**
	 * Unquoted names are folded to one case, so mixed case is never kept for them.
	 */
	public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	/**
	 * A catalog is called a database and comes first, joined by a dot, as in db.schema.table.
	 */
	public String getCatalogTerm() throws SQLException { return "database"; }
	public String getSchemaTerm() throws SQLException { return "schema"; }
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	public String getCatalogSeparator() throws SQLException { return "."; }
	public boolean isCatalogAtStart() throws SQLException { return true; }
	/**
	 * All ten qualifier answers are false, for every kind of statement, for schemas and catalogs
	 * alike.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }

	// the JDBC escape functions the driver translates (EscapeFunction)
	public String getSQLKeywords() throws SQLException { return ""; }
	/**
	 * The four lists are comma-separated with no spaces. A function added to the escape
	 * translation belongs in the matching list here too.
	 */
	public String getNumericFunctions() throws SQLException { return "CEILING,LOG,LOG10,TRUNCATE"; }
	public String getStringFunctions() throws SQLException { return "CONCAT,LCASE,LOCATE,UCASE"; }
	public String getSystemFunctions() throws SQLException { return "DATABASE,IFNULL,USER"; }
	public String getTimeDateFunctions() throws SQLException { return "CURDATE,CURTIME,DAYOFMONTH,HOUR,MINUTE,MONTH,SECOND,YEAR"; }
	/**
	 * CONVERT is reported as untranslated for every pair of types, same-type pairs included.
	 */
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }

	// SQL
	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	/**
	 * Only nullsAreSortedHigh is true: NULL counts as larger than any value, so it comes last in
	 * ascending order and first in descending. AtStart and AtEnd are false because the position
	 * depends on the direction.
	 */
	public boolean nullsAreSortedHigh() throws SQLException { return true; }
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return true; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return true; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	/**
	 * False means a correlation name need not differ from the table names in the query.
	 */
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
	public boolean supportsOrderByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupBy() throws SQLException { return true; }
	public boolean supportsGroupByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
	public boolean supportsLikeEscapeClause() throws SQLException { return true; }
	public boolean supportsNonNullableColumns() throws SQLException { return true; }
	/**
	 * Of the ODBC grammar levels, only the minimum is claimed, not core or extended.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	/**
	 * Of the ANSI-92 levels, only entry level is claimed.
	 */
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	/**
	 * Full outer joins imply limited ones, so all three join answers are true.
	 */
	public boolean supportsOuterJoins() throws SQLException { return true; }
	public boolean supportsFullOuterJoins() throws SQLException { return true; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
	public boolean supportsSubqueriesInExists() throws SQLException { return true; }
	public boolean supportsSubqueriesInIns() throws SQLException { return true; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return true; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return true; }
	public boolean supportsUnion() throws SQLException { return true; }
	public boolean supportsUnionAll() throws SQLException { return true; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }

	// limits: 0, not known to the driver
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	/**
	 * The 0 does not stop connections from opening; it only reports that no count is known.
	 */
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }

	// catalog calls: they need queries on the server catalog
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getProcedures(String,String,String)");
	}
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getProcedureColumns(String,String,String,String)");
	}
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getTables(String,String,String,String[])");
	}
	/**
	 * The two getSchemas overloads each throw with their own signature in the message.
	 */
	public ResultSet getSchemas() throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getSchemas()");
	}
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getSchemas(String,String)");
	}
	public ResultSet getCatalogs() throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getCatalogs()");
	}
	public ResultSet getTableTypes() throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getTableTypes()");
	}
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getColumns(String,String,String,String)");
	}
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getColumnPrivileges(String,String,String,String)");
	}
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getTablePrivileges(String,String,String)");
	}
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getBestRowIdentifier(String,String,String,int,boolean)");
	}
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getVersionColumns(String,String,String)");
	}
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getPrimaryKeys(String,String,String)");
	}
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getImportedKeys(String,String,String)");
	}
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getExportedKeys(String,String,String)");
	}
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getCrossReference(String,String,String,String,String,String)");
	}
	/**
	 * getTypeInfo throws like the rest of this group.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getTypeInfo()");
	}
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getIndexInfo(String,String,String,boolean,boolean)");
	}
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getUDTs(String,String,String,int[])");
	}
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getSuperTypes(String,String,String)");
	}
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getSuperTables(String,String,String)");
	}
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getAttributes(String,String,String,String)");
	}
	public ResultSet getClientInfoProperties() throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getClientInfoProperties()");
	}
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getFunctions(String,String,String)");
	}
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getFunctionColumns(String,String,String,String)");
	}
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw new NzMethodNotImplementedException("NzDatabaseMetadata", "getPseudoColumns(String,String,String,String)");
	}

	/**
	 * Throws for every interface, this class's own included, so a caller probing for a wrapped
	 * type gets an exception rather than true or false.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new NzFeatureNotSupportedException("isWrapperFor()");
	}

	/**
	 * unwrap throws for every class as well, so this object is only usable through
	 * DatabaseMetaData.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new NzFeatureNotSupportedException("unwrap()");
	}
}
