// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IConnection;
import com.simba.dsi.core.interfaces.IEnvironment;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.core.utilities.ConnSettingResponseMap;
import com.simba.dsi.core.utilities.Variant;
import com.simba.dsi.utilities.DSIMessageKey;
import com.simba.support.ILogger;
import com.simba.support.IWarningListener;
import com.simba.support.exceptions.ErrorException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of a DSI connection: the property table (see IConnection for the ids), the settings helpers
 * and the warning listener. Transactions and savepoints are not implemented unless overridden.
 */
public abstract class DSIConnection implements IConnection {
    private final IEnvironment m_environment;
    private final Map<Integer, Variant> m_properties = new HashMap<>();
    private IWarningListener m_warningListener = message -> { };
    private ILogger m_log;

    protected DSIConnection(IEnvironment environment) throws ErrorException {
        m_environment = environment;
        m_properties.put(19, new Variant(Variant.TYPE_LONG, 1L));
        m_properties.put(26, new Variant(Variant.TYPE_LONG, (long) Connection.TRANSACTION_READ_COMMITTED));
        m_properties.put(16, new Variant(Variant.TYPE_LONG, 0L));
        m_properties.put(22, new Variant(Variant.TYPE_STRING, ""));
        m_properties.put(58, new Variant(Variant.TYPE_STRING, "\""));
        // Conversion properties (106-130, one per source type): every conversion supported.
        for (int id = 106; id <= 130; id++) {
            m_properties.put(id, new Variant(Variant.TYPE_INT, 0x1FFFFFF));
        }
    }

    public IEnvironment getParentEnvironment() {
        return m_environment;
    }

    @Override
    public Variant getProperty(int propertyID) throws ErrorException {
        return m_properties.get(propertyID);
    }

    @Override
    public void setProperty(int propertyID, Variant value) throws ErrorException {
        m_properties.put(propertyID, value);
    }

    public IWarningListener getWarningListener() {
        return m_warningListener;
    }

    @Override
    public void registerWarningListener(IWarningListener listener) {
        m_warningListener = listener;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    @Override
    public ILogger getConnectionLog() {
        if (m_log == null) {
            m_log = new DSILogger(getClass().getName());
        }
        return m_log;
    }

    protected Variant getRequiredSetting(String name, ConnSettingRequestMap request) throws ErrorException {
        Variant value = request.getProperty(name);
        if (value == null) {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.REQUIRED_SETTING_MISSING.name(), name);
        }
        return value;
    }

    protected Variant getOptionalSetting(String name, ConnSettingRequestMap request) {
        return request.getProperty(name);
    }

    protected void verifyRequiredSetting(String name, ConnSettingRequestMap request, ConnSettingResponseMap response) {
        if (request.getProperty(name) == null) {
            response.setProperty(name, true);
        }
    }

    protected void verifyOptionalSetting(String name, ConnSettingRequestMap request, ConnSettingResponseMap response) {
        if (request.getProperty(name) == null) {
            response.setProperty(name, false);
        }
    }

    @Override
    public String toNativeSQL(String sql) throws ErrorException {
        return sql;
    }

    private static ErrorException notImplemented() {
        return DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name());
    }

    @Override
    public void beginTransaction() throws ErrorException {
        throw notImplemented();
    }

    @Override
    public void commit() throws ErrorException {
        throw notImplemented();
    }

    @Override
    public void rollback() throws ErrorException {
        throw notImplemented();
    }

    @Override
    public void createSavepoint(String name) throws ErrorException {
        throw notImplemented();
    }

    @Override
    public void releaseSavepoint(String name) throws ErrorException {
        throw notImplemented();
    }

    @Override
    public void rollback(String savepoint) throws ErrorException {
        throw notImplemented();
    }

    @Override
    public void close() {
    }
}
