/*
 * Answers java.sql.DatabaseMetaData questions for a connection by passing it to
 * AbstractJdbc2DatabaseMetaData, which supplies the interface methods not declared here. Every
 * method declared in this class throws at once: all but two throw the driver's not-implemented
 * exception, while getDriverMajorVersion and getDriverMinorVersion throw
 * UnsupportedOperationException. Because these declarations override, a method of the same
 * signature in the superclass never runs for this class. Callers probing features must catch the
 * exception rather than expect a true or false answer.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.jdbc2.AbstractJdbc2Connection;

import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The driver's java.sql.DatabaseMetaData; what the abstract classes do not answer is not
 * implemented.
 */
public class Jdbc3DatabaseMetaData extends com.mirozo.jdbc2.AbstractJdbc2DatabaseMetaData implements java.sql.DatabaseMetaData
{
    /**
     * Takes the AbstractJdbc2Connection base type, so it can serve any connection built on it;
     * Jdbc3Connection passes itself and caches the result.
     */
    public Jdbc3DatabaseMetaData(AbstractJdbc2Connection conn)
    {
        super(conn);
    }

    /**
     * General questions such as whether all procedures are callable, whether the database is
     * read-only or how nulls sort throw instead of answering, so a tool that orders results or
     * adjusts its behaviour on these flags has to fall back on its own assumption.
     */
    public boolean allProceduresAreCallable() throws SQLException { throw Driver.notImplemented(); }
    public boolean allTablesAreSelectable() throws SQLException { throw Driver.notImplemented(); }
    public boolean isReadOnly() throws SQLException { throw Driver.notImplemented(); }
    public boolean nullsAreSortedHigh() throws SQLException { throw Driver.notImplemented(); }
    public boolean nullsAreSortedLow() throws SQLException { throw Driver.notImplemented(); }
    public boolean nullsAreSortedAtStart() throws SQLException { throw Driver.notImplemented(); }
    public boolean nullsAreSortedAtEnd() throws SQLException { throw Driver.notImplemented(); }
    /**
     * File-storage questions throw as well; the plain boolean answer the interface describes is
     * never produced.
     */
    public boolean usesLocalFiles() throws SQLException { throw Driver.notImplemented(); }
    public boolean usesLocalFilePerTable() throws SQLException { throw Driver.notImplemented(); }
    /**
     * None of the identifier case questions is answered, so code that folds or quotes names by the
     * server's case rules cannot learn those rules from this object.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException { throw Driver.notImplemented(); }
    public boolean storesUpperCaseIdentifiers() throws SQLException { throw Driver.notImplemented(); }
    public boolean storesLowerCaseIdentifiers() throws SQLException { throw Driver.notImplemented(); }
    public boolean storesMixedCaseIdentifiers() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw Driver.notImplemented(); }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw Driver.notImplemented(); }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw Driver.notImplemented(); }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw Driver.notImplemented(); }
    /**
     * The quote string, keyword list, function lists, search-string escape and extra name
     * characters all throw; a caller building SQL text, escaping underscores or percent signs in
     * catalog patterns, or offering function completion gets the exception instead of a string.
     */
    public String getIdentifierQuoteString() throws SQLException { throw Driver.notImplemented(); }
    public String getSQLKeywords() throws SQLException { throw Driver.notImplemented(); }
    public String getNumericFunctions() throws SQLException { throw Driver.notImplemented(); }
    public String getStringFunctions() throws SQLException { throw Driver.notImplemented(); }
    public String getSystemFunctions() throws SQLException { throw Driver.notImplemented(); }
    public String getTimeDateFunctions() throws SQLException { throw Driver.notImplemented(); }
    public String getSearchStringEscape() throws SQLException { throw Driver.notImplemented(); }
    public String getExtraNameCharacters() throws SQLException { throw Driver.notImplemented(); }
    /**
     * The SQL feature flags from here to full outer joins throw: ALTER TABLE column changes,
     * aliasing, NULL concatenation, CONVERT in both forms, correlation names, ORDER BY and GROUP
     * BY variants, LIKE escapes, multiple results and transactions, grammar levels, ANSI-92
     * levels, integrity enhancement and outer joins.
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsColumnAliasing() throws SQLException { throw Driver.notImplemented(); }
    public boolean nullPlusNonNullIsNull() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsConvert() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsConvert(int fromType, int toType) throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsTableCorrelationNames() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsExpressionsInOrderBy() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsOrderByUnrelated() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsGroupBy() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsGroupByUnrelated() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsGroupByBeyondSelect() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsLikeEscapeClause() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsMultipleResultSets() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsMultipleTransactions() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsNonNullableColumns() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsMinimumSQLGrammar() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsCoreSQLGrammar() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsExtendedSQLGrammar() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsANSI92FullSQL() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsOuterJoins() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsFullOuterJoins() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsLimitedOuterJoins() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Vendor terms for schema, procedure and catalog, and the catalog's placement and separator,
     * throw, so a tool cannot label or qualify names from this object.
     */
    public String getSchemaTerm() throws SQLException { throw Driver.notImplemented(); }
    public String getProcedureTerm() throws SQLException { throw Driver.notImplemented(); }
    public String getCatalogTerm() throws SQLException { throw Driver.notImplemented(); }
    public boolean isCatalogAtStart() throws SQLException { throw Driver.notImplemented(); }
    public String getCatalogSeparator() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Schema and catalog usage flags throw; Jdbc3Connection's getCatalog, setCatalog, getSchema
     * and setSchema throw too, so neither object reports the naming scope in use.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Positioned update and delete, SELECT FOR UPDATE, stored procedure support, and the subquery
     * and union flags throw.
     */
    public boolean supportsPositionedDelete() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsPositionedUpdate() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSelectForUpdate() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsStoredProcedures() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSubqueriesInComparisons() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSubqueriesInExists() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSubqueriesInIns() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsCorrelatedSubqueries() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsUnion() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsUnionAll() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Whether cursors and statements stay open across commit or rollback is not reported either
     * way.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Size and count limits throw; the interface reserves 0 for an unknown or absent limit, but
     * here no number comes back at all, so a caller sizing names or statements must guard the
     * call.
     */
    public int getMaxBinaryLiteralLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxCharLiteralLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxColumnNameLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxColumnsInGroupBy() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxColumnsInIndex() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxColumnsInOrderBy() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxColumnsInSelect() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxColumnsInTable() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxConnections() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxCursorNameLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxIndexLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxSchemaNameLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxProcedureNameLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxCatalogNameLength() throws SQLException { throw Driver.notImplemented(); }
    /**
     * doesMaxRowSizeIncludeBlobs qualifies getMaxRowSize and throws along with it.
     */
    public int getMaxRowSize() throws SQLException { throw Driver.notImplemented(); }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxStatementLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxStatements() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxTableNameLength() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxTablesInSelect() throws SQLException { throw Driver.notImplemented(); }
    public int getMaxUserNameLength() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Transaction questions throw, in line with Jdbc3Connection, where getTransactionIsolation and
     * setTransactionIsolation throw too.
     */
    public int getDefaultTransactionIsolation() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsTransactions() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw Driver.notImplemented(); }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw Driver.notImplemented(); }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Catalog queries that would return a ResultSet of procedures, tables, schemas, catalogs,
     * table types, privileges, row identifiers, version columns, keys, cross references or indexes
     * throw instead of returning a result, whether or not the arguments are null or empty.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getSchemas() throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getCatalogs() throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getTableTypes() throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Savepoints, named parameters, multiple open results and generated keys throw; on the
     * connection side setSavepoint, releaseSavepoint, rollback to a savepoint and the
     * prepareStatement forms that request keys throw as well, and Jdbc3CallableStatement rejects
     * every name-based parameter method.
     */
    public boolean supportsSavepoints() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsNamedParameters() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsMultipleOpenResults() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsGetGeneratedKeys() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Type and table hierarchy queries and attribute lookup throw, like the other catalog queries.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Holdability questions throw, matching Jdbc3Connection's getHoldability and setHoldability.
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException { throw Driver.notImplemented(); }
    public int getResultSetHoldability() throws SQLException { throw Driver.notImplemented(); }
    /**
     * The SQLSTATE convention, LOB update-copy behaviour and statement pooling are not reported.
     */
    public int getSQLStateType() throws SQLException { throw Driver.notImplemented(); }
    public boolean locatorsUpdateCopy() throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsStatementPooling() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Throws rather than returning a RowIdLifetime constant; Jdbc3CallableStatement's getRowId
     * methods throw as well.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException { throw Driver.notImplemented(); }
    /**
     * Schemas filtered by catalog, call-syntax functions, auto-commit failure behaviour, client
     * info properties, functions and their columns, pseudo columns and the generated-key guarantee
     * all throw; getClientInfoProperties fits with Jdbc3Connection, whose client-info getters and
     * setters throw too.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw Driver.notImplemented(); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw Driver.notImplemented(); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getClientInfoProperties() throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw Driver.notImplemented(); }
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw Driver.notImplemented(); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { throw Driver.notImplemented(); }
    /**
     * unwrap and isWrapperFor both throw, so the metadata cannot be inspected through the wrapper
     * methods; isWrapperFor throws even when asked about this class itself.
     */
    public Object unwrap(Class iface) throws SQLException { throw Driver.notImplemented(); }
    public boolean isWrapperFor(Class iface) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Connection and product identity, meaning URL, user name, product name and version, database
     * major and minor version, and driver name and version, all throw, so tools that show or log
     * them on connect get the exception.
     */
    public String getURL() throws SQLException { throw Driver.notImplemented(); }
    public String getUserName() throws SQLException { throw Driver.notImplemented(); }
    public String getDatabaseProductName() throws SQLException { throw Driver.notImplemented(); }
    public String getDatabaseProductVersion() throws SQLException { throw Driver.notImplemented(); }
    public int getDatabaseMajorVersion() throws SQLException { throw Driver.notImplemented(); }
    public int getDatabaseMinorVersion() throws SQLException { throw Driver.notImplemented(); }
    public String getDriverName() throws SQLException { throw Driver.notImplemented(); }
    public String getDriverVersion() throws SQLException { throw Driver.notImplemented(); }
    /**
     * The interface declares these two without throws SQLException, so they throw the unchecked
     * UnsupportedOperationException; a caller that catches only SQLException around metadata calls
     * will see it propagate.
     */
    public int getDriverMajorVersion() { throw new UnsupportedOperationException(); }
    public int getDriverMinorVersion() { throw new UnsupportedOperationException(); }
    /**
     * The JDBC version getters throw the not-implemented exception like the rest, so the JDBC
     * level the driver supports cannot be read here.
     */
    public int getJDBCMajorVersion() throws SQLException { throw Driver.notImplemented(); }
    public int getJDBCMinorVersion() throws SQLException { throw Driver.notImplemented(); }
}
