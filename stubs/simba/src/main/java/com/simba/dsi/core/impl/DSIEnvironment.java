// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IDriver;
import com.simba.dsi.core.interfaces.IEnvironment;
import com.simba.dsi.core.utilities.Variant;

import java.util.HashMap;
import java.util.Map;

/** Base of a DSI environment: a property table and the driver it belongs to. */
public abstract class DSIEnvironment implements IEnvironment {
    private final IDriver m_driver;
    private final Map<Integer, Variant> m_properties = new HashMap<>();

    protected DSIEnvironment(IDriver driver) {
        m_driver = driver;
    }

    public IDriver getParentDriver() {
        return m_driver;
    }

    @Override
    public Variant getProperty(int propertyID) {
        return m_properties.get(propertyID);
    }

    @Override
    public void setProperty(int propertyID, Variant value) {
        m_properties.put(propertyID, value);
    }
}
