// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.support;

/** Receives the warnings a DSI object posts; the JDBC layer shows them through getWarnings(). */
public interface IWarningListener {
    void postWarning(String message);
}
