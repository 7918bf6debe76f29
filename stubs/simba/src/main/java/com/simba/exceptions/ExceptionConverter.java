// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.exceptions;

import com.simba.dsi.exceptions.BadAuthException;
import com.simba.support.ILogger;
import com.simba.support.IWarningListener;
import com.simba.support.LogUtilities;

import java.sql.SQLException;

/** Turns any exception of the DSI layer into the SQLException the JDBC caller sees. */
public final class ExceptionConverter {
    private ExceptionConverter() {
    }

    public static SQLException toSQLException(Exception e, IWarningListener warningListener) {
        if (e instanceof SQLException) {
            return (SQLException) e;
        }
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        return new SQLException(message, e instanceof BadAuthException ? "28000" : "HY000", e);
    }

    public static SQLException toSQLException(Exception e, IWarningListener warningListener, ILogger logger) {
        LogUtilities.logError(e, logger);
        return toSQLException(e, warningListener);
    }
}
