// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IDriver;
import com.simba.dsi.core.utilities.Variant;
import com.simba.dsi.utilities.DSIMessageSource;
import com.simba.support.ILogger;

import java.util.HashMap;
import java.util.Map;

/** Base of a DSI driver: a property table (5 = driver version) and the SDK's messages. */
public abstract class DSIDriver implements IDriver {
    public static final DSIMessageSource s_DSIMessages = new DSIMessageSource();

    private final Map<Integer, Variant> m_properties = new HashMap<>();
    private ILogger m_log;

    @Override
    public Variant getProperty(int propertyID) {
        return m_properties.get(propertyID);
    }

    protected void setProperty(int propertyID, Variant value) {
        m_properties.put(propertyID, value);
    }

    public ILogger getDriverLog() {
        if (m_log == null) {
            m_log = new DSILogger(getClass().getName());
        }
        return m_log;
    }
}
