// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.interfaces;

import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.core.utilities.ConnSettingResponseMap;
import com.simba.dsi.core.utilities.Variant;
import com.simba.dsi.exceptions.BadAuthException;
import com.simba.support.ILogger;
import com.simba.support.IWarningListener;
import com.simba.support.exceptions.ErrorException;

/**
 * A DSI connection. Properties: 19 auto-commit (1/0), 26 isolation, 16 read-only (1/0), 22 catalog,
 * 41/42 product name/version, 58 identifier quote, 139 user.
 */
public interface IConnection {
    ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap request) throws BadAuthException, ErrorException;
    void connect(ConnSettingRequestMap request) throws BadAuthException, ErrorException;
    void disconnect() throws ErrorException;
    void close();
    IStatement createStatement() throws ErrorException;
    Variant getProperty(int propertyID) throws ErrorException;
    void setProperty(int propertyID, Variant value) throws ErrorException;
    void beginTransaction() throws ErrorException;
    void commit() throws ErrorException;
    void rollback() throws ErrorException;
    void createSavepoint(String name) throws ErrorException;
    void releaseSavepoint(String name) throws ErrorException;
    void rollback(String savepoint) throws ErrorException;
    String toNativeSQL(String sql) throws ErrorException;
    ILogger getConnectionLog();
    void registerWarningListener(IWarningListener listener);
}
