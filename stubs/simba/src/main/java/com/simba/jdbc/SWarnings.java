// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc;

import com.simba.support.IWarningListener;

import java.sql.SQLWarning;

/** Collects the warnings the DSI layer posts into a JDBC warning chain. */
class SWarnings implements IWarningListener {
    private SQLWarning m_first;

    @Override
    public synchronized void postWarning(String message) {
        SQLWarning warning = new SQLWarning(message);
        if (m_first == null) {
            m_first = warning;
        } else {
            m_first.setNextWarning(warning);
        }
    }

    synchronized SQLWarning get() {
        return m_first;
    }

    synchronized void clear() {
        m_first = null;
    }
}
