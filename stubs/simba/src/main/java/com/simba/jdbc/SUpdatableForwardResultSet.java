// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc;

import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.support.ILogger;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The result set of a CONCUR_UPDATABLE statement. It reads like SForwardResultSet; the update
 * methods are not supported.
 */
public class SUpdatableForwardResultSet extends SForwardResultSet {
    protected SUpdatableForwardResultSet(SStatement parentStatement, IResultSet resultSet, ILogger logger)
        throws SQLException {
        super(parentStatement, resultSet, logger);
    }

    @Override
    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_UPDATABLE;
    }
}
