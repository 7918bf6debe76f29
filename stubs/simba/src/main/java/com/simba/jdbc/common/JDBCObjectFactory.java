// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc.common;

import com.simba.dsi.core.interfaces.IConnection;
import com.simba.dsi.core.interfaces.IDriver;
import com.simba.dsi.core.interfaces.IStatement;
import com.simba.jdbc.SConnection;
import com.simba.jdbc.SDatabaseMetaData;
import com.simba.jdbc.SPreparedStatement;
import com.simba.jdbc.SStatement;
import com.simba.support.ILogger;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/** Creates the JDBC objects of a driver; a driver overrides what it supplies itself. */
public class JDBCObjectFactory {
    public SConnection createConnection(IDriver driver, IConnection connection, String url) throws SQLException {
        return new SConnection(driver, connection, this, url);
    }

    public SStatement createStatement(IStatement statement, SConnection connection, int scrollType) throws SQLException {
        return new SStatement(statement, connection, scrollType) { };
    }

    public SPreparedStatement createPreparedStatement(String sql, IStatement statement, SConnection connection,
        int scrollType) throws SQLException {
        return new SPreparedStatement(sql, statement, connection, scrollType) { };
    }

    public SDatabaseMetaData createDatabaseMetaData(SConnection connection, ILogger logger) throws SQLException {
        return new SDatabaseMetaData(connection, logger);
    }

    /**
     * In this stub the base factory supports no LOBs. createBlob and createClob always throw
     * SQLFeatureNotSupportedException unless a driver's own factory overrides them.
     */
    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createBlob");
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createClob");
    }
}
