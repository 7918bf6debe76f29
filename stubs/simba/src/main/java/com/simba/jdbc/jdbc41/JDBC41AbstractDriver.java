// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc.jdbc41;

import com.simba.jdbc.common.AbstractDriver;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/** The JDBC 4.1 level of AbstractDriver. */
public abstract class JDBC41AbstractDriver extends AbstractDriver {
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
