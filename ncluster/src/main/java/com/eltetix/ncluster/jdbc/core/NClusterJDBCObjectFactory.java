/*
 * Plugs the nCluster classes into the SDK's JDBC layer: each override returns an nCluster subclass
 * built from exactly the arguments it received.
 */
package com.eltetix.ncluster.jdbc.core;

import com.simba.dsi.core.interfaces.IStatement;
import com.simba.jdbc.SConnection;
import com.simba.jdbc.SDatabaseMetaData;
import com.simba.jdbc.SPreparedStatement;
import com.simba.jdbc.SStatement;
import com.simba.jdbc.common.JDBCObjectFactory;
import com.simba.support.ILogger;

import java.sql.SQLException;

/**
 * Hands out the nCluster JDBC objects: AsterJdbcStatement, AsterPreparedStatement and
 * AsterDatabaseMetaData; the statements create AsterForwardResultSet and
 * AsterUpdatableForwardResultSet.
 */
public class NClusterJDBCObjectFactory extends JDBCObjectFactory {

    /**
     * The scrollType argument is passed through unchanged, as it is for prepared statements.
     */
    @Override
    public SStatement createStatement(IStatement statement, SConnection connection, int scrollType)
        throws SQLException {
        return new AsterJdbcStatement(statement, connection, scrollType);
    }

    @Override
    public SPreparedStatement createPreparedStatement(String sql, IStatement statement,
        SConnection connection, int scrollType) throws SQLException {
        return new AsterPreparedStatement(sql, statement, connection, scrollType);
    }

    /**
     * The logger comes from the caller and is handed to AsterDatabaseMetaData as it is.
     */
    @Override
    public SDatabaseMetaData createDatabaseMetaData(SConnection connection, ILogger logger)
        throws SQLException {
        return new AsterDatabaseMetaData(connection, logger);
    }
}
