// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IConnection;
import com.simba.dsi.core.interfaces.IStatement;
import com.simba.support.ILogger;
import com.simba.support.IWarningListener;
import com.simba.support.exceptions.ErrorException;

/** Base of a DSI statement: its connection, log and warning listener. */
public abstract class DSIStatement implements IStatement {
    private final IConnection m_connection;
    private IWarningListener m_warningListener = message -> { };

    protected DSIStatement(IConnection connection) throws ErrorException {
        m_connection = connection;
    }

    public IConnection getParentConnection() {
        return m_connection;
    }

    public ILogger getLog() {
        return m_connection.getConnectionLog();
    }

    public IWarningListener getWarningListener() {
        return m_warningListener;
    }

    @Override
    public void registerWarningListener(IWarningListener listener) {
        m_warningListener = listener;
    }

    @Override
    public void close() {
    }
}
