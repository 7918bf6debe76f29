// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc;

import com.simba.dsi.core.utilities.Variant;
import com.simba.dsi.dataengine.utilities.MetadataSourceID;
import com.simba.exceptions.ExceptionConverter;
import com.simba.jdbc.common.AbstractDriver;
import com.simba.support.ILogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * DatabaseMetaData over the DSI layer: names and versions from the connection's properties (41/42
 * product, 139 user, 58 quote string) and the driver's (5 version); conversions from the
 * connection properties 106-130; catalog calls through a statement's data engine.
 */
public class SDatabaseMetaData implements DatabaseMetaData {
    /** Connection property holding the conversions supported from each source type. */
    private static final Map<Integer, Integer> CONVERT_PROPERTY = new HashMap<>();
    /** Bit of each target type in those properties. */
    private static final Map<Integer, Integer> CONVERT_BIT = new HashMap<>();

    static {
        int[][] table = {
            {Types.BIGINT, 106, 0x4000}, {Types.BINARY, 107, 0x400}, {Types.BIT, 108, 0x1000},
            {Types.CHAR, 109, 0x1}, {Types.DATE, 111, 0x8000}, {Types.DECIMAL, 112, 0x4},
            {Types.DOUBLE, 113, 0x80}, {Types.FLOAT, 114, 0x20}, {Types.INTEGER, 115, 0x8},
            {Types.LONGVARBINARY, 118, 0x40000}, {Types.LONGVARCHAR, 119, 0x200}, {Types.NUMERIC, 120, 0x2},
            {Types.REAL, 121, 0x40}, {Types.SMALLINT, 122, 0x10}, {Types.TIME, 123, 0x10000},
            {Types.TIMESTAMP, 124, 0x20000}, {Types.TINYINT, 125, 0x2000}, {Types.VARBINARY, 126, 0x800},
            {Types.VARCHAR, 127, 0x100},
        };
        for (int[] row : table) {
            CONVERT_PROPERTY.put(row[0], row[1]);
            CONVERT_BIT.put(row[0], row[2]);
        }
    }

    protected final SConnection m_connection;
    protected final ILogger m_logger;

    public SDatabaseMetaData(SConnection connection, ILogger logger) throws SQLException {
        m_connection = connection;
        m_logger = logger;
    }

    private String stringProperty(int id) throws SQLException {
        Variant v = m_connection.getProperty(id);
        return v == null ? null : v.getString();
    }

    private ResultSet metadata(MetadataSourceID id, String... restrictions) throws SQLException {
        SStatement statement = (SStatement) m_connection.createStatement();
        return statement.getMetadataResult(id, Arrays.asList(restrictions));
    }

    @Override public Connection getConnection() { return m_connection; }
    @Override public String getURL() { return m_connection.m_url; }
    @Override public String getUserName() throws SQLException { return stringProperty(139); }
    @Override public String getDatabaseProductName() throws SQLException { return stringProperty(41); }
    @Override public String getDatabaseProductVersion() throws SQLException { return stringProperty(42); }
    @Override public String getIdentifierQuoteString() throws SQLException { return stringProperty(58); }

    @Override public String getDriverVersion() { return m_connection.m_driver.getProperty(5).getString(); }

    @Override public int getDriverMajorVersion() { return AbstractDriver.versionPart(getDriverVersion(), 0); }
    @Override public int getDriverMinorVersion() { return AbstractDriver.versionPart(getDriverVersion(), 1); }
    @Override public int getJDBCMajorVersion() { return 4; }
    @Override public int getJDBCMinorVersion() { return 2; }

    @Override
    public boolean supportsConvert() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        Integer property = CONVERT_PROPERTY.get(fromType);
        Integer bit = CONVERT_BIT.get(toType);
        if (property == null || bit == null) {
            return false;
        }
        try {
            return (m_connection.getProperty(property).getLong() & bit) != 0;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, null, m_logger);
        }
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        return metadata(MetadataSourceID.CATALOGS);
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        return metadata(MetadataSourceID.SCHEMAS, null, null);
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return metadata(MetadataSourceID.SCHEMAS, catalog, schemaPattern);
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        return metadata(MetadataSourceID.TABLE_TYPES);
    }

    /** The table types reach the data engine joined by commas. */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types)
        throws SQLException {
        return metadata(MetadataSourceID.TABLES, catalog, schemaPattern, tablePattern,
            types == null ? null : String.join(",", types));
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
        throws SQLException {
        return metadata(MetadataSourceID.COLUMNS, catalog, schemaPattern, tablePattern, columnPattern);
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return metadata(MetadataSourceID.PRIMARY_KEYS, catalog, schema, table);
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
        throws SQLException {
        return metadata(MetadataSourceID.INDEX_INFO, catalog, schema, table, String.valueOf(unique),
            String.valueOf(approximate));
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tablePattern) throws SQLException {
        return metadata(MetadataSourceID.TABLE_PRIVILEGES, catalog, schemaPattern, tablePattern);
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnPattern)
        throws SQLException {
        return metadata(MetadataSourceID.COLUMN_PRIVILEGES, catalog, schema, table, columnPattern);
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedurePattern) throws SQLException {
        return metadata(MetadataSourceID.PROCEDURES, catalog, schemaPattern, procedurePattern);
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedurePattern,
        String columnPattern) throws SQLException {
        return metadata(MetadataSourceID.PROCEDURE_COLUMNS, catalog, schemaPattern, procedurePattern, columnPattern);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    /**
     * Each method from here down throws SQLFeatureNotSupportedException on every call, where the
     * JDBC DatabaseMetaData contract has it return an answer. This includes isReadOnly, which
     * SConnection itself answers from connection property 16, and getDriverName, although
     * getDriverVersion above works.
     */
    @Override public String getCatalogSeparator() throws SQLException { throw new SQLFeatureNotSupportedException("getCatalogSeparator"); }
    @Override public String getCatalogTerm() throws SQLException { throw new SQLFeatureNotSupportedException("getCatalogTerm"); }
    @Override public String getDriverName() throws SQLException { throw new SQLFeatureNotSupportedException("getDriverName"); }
    @Override public String getExtraNameCharacters() throws SQLException { throw new SQLFeatureNotSupportedException("getExtraNameCharacters"); }
    @Override public String getNumericFunctions() throws SQLException { throw new SQLFeatureNotSupportedException("getNumericFunctions"); }
    @Override public String getProcedureTerm() throws SQLException { throw new SQLFeatureNotSupportedException("getProcedureTerm"); }
    @Override public String getSQLKeywords() throws SQLException { throw new SQLFeatureNotSupportedException("getSQLKeywords"); }
    @Override public String getSchemaTerm() throws SQLException { throw new SQLFeatureNotSupportedException("getSchemaTerm"); }
    @Override public String getSearchStringEscape() throws SQLException { throw new SQLFeatureNotSupportedException("getSearchStringEscape"); }
    @Override public String getStringFunctions() throws SQLException { throw new SQLFeatureNotSupportedException("getStringFunctions"); }
    @Override public String getSystemFunctions() throws SQLException { throw new SQLFeatureNotSupportedException("getSystemFunctions"); }
    @Override public String getTimeDateFunctions() throws SQLException { throw new SQLFeatureNotSupportedException("getTimeDateFunctions"); }
    @Override public boolean allProceduresAreCallable() throws SQLException { throw new SQLFeatureNotSupportedException("allProceduresAreCallable"); }
    @Override public boolean allTablesAreSelectable() throws SQLException { throw new SQLFeatureNotSupportedException("allTablesAreSelectable"); }
    @Override public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw new SQLFeatureNotSupportedException("autoCommitFailureClosesAllResultSets"); }
    @Override public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw new SQLFeatureNotSupportedException("dataDefinitionCausesTransactionCommit"); }
    @Override public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw new SQLFeatureNotSupportedException("dataDefinitionIgnoredInTransactions"); }
    @Override public boolean deletesAreDetected(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("deletesAreDetected"); }
    @Override public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw new SQLFeatureNotSupportedException("doesMaxRowSizeIncludeBlobs"); }
    @Override public boolean generatedKeyAlwaysReturned() throws SQLException { throw new SQLFeatureNotSupportedException("generatedKeyAlwaysReturned"); }
    @Override public boolean insertsAreDetected(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("insertsAreDetected"); }
    @Override public boolean isCatalogAtStart() throws SQLException { throw new SQLFeatureNotSupportedException("isCatalogAtStart"); }
    @Override public boolean isReadOnly() throws SQLException { throw new SQLFeatureNotSupportedException("isReadOnly"); }
    @Override public boolean locatorsUpdateCopy() throws SQLException { throw new SQLFeatureNotSupportedException("locatorsUpdateCopy"); }
    @Override public boolean nullPlusNonNullIsNull() throws SQLException { throw new SQLFeatureNotSupportedException("nullPlusNonNullIsNull"); }
    @Override public boolean nullsAreSortedAtEnd() throws SQLException { throw new SQLFeatureNotSupportedException("nullsAreSortedAtEnd"); }
    @Override public boolean nullsAreSortedAtStart() throws SQLException { throw new SQLFeatureNotSupportedException("nullsAreSortedAtStart"); }
    @Override public boolean nullsAreSortedHigh() throws SQLException { throw new SQLFeatureNotSupportedException("nullsAreSortedHigh"); }
    @Override public boolean nullsAreSortedLow() throws SQLException { throw new SQLFeatureNotSupportedException("nullsAreSortedLow"); }
    @Override public boolean othersDeletesAreVisible(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("othersDeletesAreVisible"); }
    @Override public boolean othersInsertsAreVisible(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("othersInsertsAreVisible"); }
    @Override public boolean othersUpdatesAreVisible(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("othersUpdatesAreVisible"); }
    @Override public boolean ownDeletesAreVisible(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("ownDeletesAreVisible"); }
    @Override public boolean ownInsertsAreVisible(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("ownInsertsAreVisible"); }
    @Override public boolean ownUpdatesAreVisible(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("ownUpdatesAreVisible"); }
    @Override public boolean storesLowerCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesLowerCaseIdentifiers"); }
    @Override public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesLowerCaseQuotedIdentifiers"); }
    @Override public boolean storesMixedCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesMixedCaseIdentifiers"); }
    @Override public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesMixedCaseQuotedIdentifiers"); }
    @Override public boolean storesUpperCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesUpperCaseIdentifiers"); }
    @Override public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesUpperCaseQuotedIdentifiers"); }
    @Override public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw new SQLFeatureNotSupportedException("supportsANSI92EntryLevelSQL"); }
    @Override public boolean supportsANSI92FullSQL() throws SQLException { throw new SQLFeatureNotSupportedException("supportsANSI92FullSQL"); }
    @Override public boolean supportsANSI92IntermediateSQL() throws SQLException { throw new SQLFeatureNotSupportedException("supportsANSI92IntermediateSQL"); }
    @Override public boolean supportsAlterTableWithAddColumn() throws SQLException { throw new SQLFeatureNotSupportedException("supportsAlterTableWithAddColumn"); }
    @Override public boolean supportsAlterTableWithDropColumn() throws SQLException { throw new SQLFeatureNotSupportedException("supportsAlterTableWithDropColumn"); }
    @Override public boolean supportsBatchUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("supportsBatchUpdates"); }
    @Override public boolean supportsCatalogsInDataManipulation() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInDataManipulation"); }
    @Override public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInIndexDefinitions"); }
    @Override public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInPrivilegeDefinitions"); }
    @Override public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInProcedureCalls"); }
    @Override public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInTableDefinitions"); }
    @Override public boolean supportsColumnAliasing() throws SQLException { throw new SQLFeatureNotSupportedException("supportsColumnAliasing"); }
    @Override public boolean supportsCoreSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCoreSQLGrammar"); }
    @Override public boolean supportsCorrelatedSubqueries() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCorrelatedSubqueries"); }
    @Override public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsDataDefinitionAndDataManipulationTransactions"); }
    @Override public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw new SQLFeatureNotSupportedException("supportsDataManipulationTransactionsOnly"); }
    @Override public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw new SQLFeatureNotSupportedException("supportsDifferentTableCorrelationNames"); }
    @Override public boolean supportsExpressionsInOrderBy() throws SQLException { throw new SQLFeatureNotSupportedException("supportsExpressionsInOrderBy"); }
    @Override public boolean supportsExtendedSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException("supportsExtendedSQLGrammar"); }
    @Override public boolean supportsFullOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException("supportsFullOuterJoins"); }
    @Override public boolean supportsGetGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException("supportsGetGeneratedKeys"); }
    @Override public boolean supportsGroupBy() throws SQLException { throw new SQLFeatureNotSupportedException("supportsGroupBy"); }
    @Override public boolean supportsGroupByBeyondSelect() throws SQLException { throw new SQLFeatureNotSupportedException("supportsGroupByBeyondSelect"); }
    @Override public boolean supportsGroupByUnrelated() throws SQLException { throw new SQLFeatureNotSupportedException("supportsGroupByUnrelated"); }
    @Override public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw new SQLFeatureNotSupportedException("supportsIntegrityEnhancementFacility"); }
    @Override public boolean supportsLikeEscapeClause() throws SQLException { throw new SQLFeatureNotSupportedException("supportsLikeEscapeClause"); }
    @Override public boolean supportsLimitedOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException("supportsLimitedOuterJoins"); }
    @Override public boolean supportsMinimumSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMinimumSQLGrammar"); }
    @Override public boolean supportsMixedCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMixedCaseIdentifiers"); }
    @Override public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMixedCaseQuotedIdentifiers"); }
    @Override public boolean supportsMultipleOpenResults() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMultipleOpenResults"); }
    @Override public boolean supportsMultipleResultSets() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMultipleResultSets"); }
    @Override public boolean supportsMultipleTransactions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMultipleTransactions"); }
    @Override public boolean supportsNamedParameters() throws SQLException { throw new SQLFeatureNotSupportedException("supportsNamedParameters"); }
    @Override public boolean supportsNonNullableColumns() throws SQLException { throw new SQLFeatureNotSupportedException("supportsNonNullableColumns"); }
    @Override public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOpenCursorsAcrossCommit"); }
    @Override public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOpenCursorsAcrossRollback"); }
    @Override public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOpenStatementsAcrossCommit"); }
    @Override public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOpenStatementsAcrossRollback"); }
    @Override public boolean supportsOrderByUnrelated() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOrderByUnrelated"); }
    @Override public boolean supportsOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOuterJoins"); }
    @Override public boolean supportsPositionedDelete() throws SQLException { throw new SQLFeatureNotSupportedException("supportsPositionedDelete"); }
    @Override public boolean supportsPositionedUpdate() throws SQLException { throw new SQLFeatureNotSupportedException("supportsPositionedUpdate"); }
    @Override public boolean supportsResultSetConcurrency(int a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("supportsResultSetConcurrency"); }
    @Override public boolean supportsResultSetHoldability(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("supportsResultSetHoldability"); }
    @Override public boolean supportsResultSetType(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("supportsResultSetType"); }
    @Override public boolean supportsSavepoints() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSavepoints"); }
    @Override public boolean supportsSchemasInDataManipulation() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInDataManipulation"); }
    @Override public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInIndexDefinitions"); }
    @Override public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInPrivilegeDefinitions"); }
    @Override public boolean supportsSchemasInProcedureCalls() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInProcedureCalls"); }
    @Override public boolean supportsSchemasInTableDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInTableDefinitions"); }
    @Override public boolean supportsSelectForUpdate() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSelectForUpdate"); }
    @Override public boolean supportsStatementPooling() throws SQLException { throw new SQLFeatureNotSupportedException("supportsStatementPooling"); }
    @Override public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw new SQLFeatureNotSupportedException("supportsStoredFunctionsUsingCallSyntax"); }
    @Override public boolean supportsStoredProcedures() throws SQLException { throw new SQLFeatureNotSupportedException("supportsStoredProcedures"); }
    @Override public boolean supportsSubqueriesInComparisons() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSubqueriesInComparisons"); }
    @Override public boolean supportsSubqueriesInExists() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSubqueriesInExists"); }
    @Override public boolean supportsSubqueriesInIns() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSubqueriesInIns"); }
    @Override public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSubqueriesInQuantifieds"); }
    @Override public boolean supportsTableCorrelationNames() throws SQLException { throw new SQLFeatureNotSupportedException("supportsTableCorrelationNames"); }
    @Override public boolean supportsTransactionIsolationLevel(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("supportsTransactionIsolationLevel"); }
    @Override public boolean supportsTransactions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsTransactions"); }
    @Override public boolean supportsUnion() throws SQLException { throw new SQLFeatureNotSupportedException("supportsUnion"); }
    @Override public boolean supportsUnionAll() throws SQLException { throw new SQLFeatureNotSupportedException("supportsUnionAll"); }
    @Override public boolean updatesAreDetected(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("updatesAreDetected"); }
    @Override public boolean usesLocalFilePerTable() throws SQLException { throw new SQLFeatureNotSupportedException("usesLocalFilePerTable"); }
    @Override public boolean usesLocalFiles() throws SQLException { throw new SQLFeatureNotSupportedException("usesLocalFiles"); }
    @Override public int getDatabaseMajorVersion() throws SQLException { throw new SQLFeatureNotSupportedException("getDatabaseMajorVersion"); }
    @Override public int getDatabaseMinorVersion() throws SQLException { throw new SQLFeatureNotSupportedException("getDatabaseMinorVersion"); }
    @Override public int getDefaultTransactionIsolation() throws SQLException { throw new SQLFeatureNotSupportedException("getDefaultTransactionIsolation"); }
    @Override public int getMaxBinaryLiteralLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxBinaryLiteralLength"); }
    @Override public int getMaxCatalogNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxCatalogNameLength"); }
    @Override public int getMaxCharLiteralLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxCharLiteralLength"); }
    @Override public int getMaxColumnNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnNameLength"); }
    @Override public int getMaxColumnsInGroupBy() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInGroupBy"); }
    @Override public int getMaxColumnsInIndex() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInIndex"); }
    @Override public int getMaxColumnsInOrderBy() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInOrderBy"); }
    @Override public int getMaxColumnsInSelect() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInSelect"); }
    @Override public int getMaxColumnsInTable() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInTable"); }
    @Override public int getMaxConnections() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxConnections"); }
    @Override public int getMaxCursorNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxCursorNameLength"); }
    @Override public int getMaxIndexLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxIndexLength"); }
    @Override public int getMaxProcedureNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxProcedureNameLength"); }
    @Override public int getMaxRowSize() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxRowSize"); }
    @Override public int getMaxSchemaNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxSchemaNameLength"); }
    @Override public int getMaxStatementLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxStatementLength"); }
    @Override public int getMaxStatements() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxStatements"); }
    @Override public int getMaxTableNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxTableNameLength"); }
    @Override public int getMaxTablesInSelect() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxTablesInSelect"); }
    @Override public int getMaxUserNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxUserNameLength"); }
    @Override public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetHoldability"); }
    @Override public int getSQLStateType() throws SQLException { throw new SQLFeatureNotSupportedException("getSQLStateType"); }
    @Override public java.sql.ResultSet getAttributes(String a0, String a1, String a2, String a3) throws SQLException { throw new SQLFeatureNotSupportedException("getAttributes"); }
    @Override public java.sql.ResultSet getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws SQLException { throw new SQLFeatureNotSupportedException("getBestRowIdentifier"); }
    @Override public java.sql.ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfoProperties"); }
    @Override public java.sql.ResultSet getCrossReference(String a0, String a1, String a2, String a3, String a4, String a5) throws SQLException { throw new SQLFeatureNotSupportedException("getCrossReference"); }
    @Override public java.sql.ResultSet getExportedKeys(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getExportedKeys"); }
    @Override public java.sql.ResultSet getFunctionColumns(String a0, String a1, String a2, String a3) throws SQLException { throw new SQLFeatureNotSupportedException("getFunctionColumns"); }
    @Override public java.sql.ResultSet getFunctions(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getFunctions"); }
    @Override public java.sql.ResultSet getImportedKeys(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getImportedKeys"); }
    @Override public java.sql.ResultSet getPseudoColumns(String a0, String a1, String a2, String a3) throws SQLException { throw new SQLFeatureNotSupportedException("getPseudoColumns"); }
    @Override public java.sql.ResultSet getSuperTables(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getSuperTables"); }
    @Override public java.sql.ResultSet getSuperTypes(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getSuperTypes"); }
    @Override public java.sql.ResultSet getTypeInfo() throws SQLException { throw new SQLFeatureNotSupportedException("getTypeInfo"); }
    @Override public java.sql.ResultSet getUDTs(String a0, String a1, String a2, int[] a3) throws SQLException { throw new SQLFeatureNotSupportedException("getUDTs"); }
    @Override public java.sql.ResultSet getVersionColumns(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getVersionColumns"); }
    @Override public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException { throw new SQLFeatureNotSupportedException("getRowIdLifetime"); }
}
