// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.interfaces;

import com.simba.dsi.core.utilities.Variant;
import com.simba.support.exceptions.ErrorException;

public interface IEnvironment {
    IConnection createConnection() throws ErrorException;
    Variant getProperty(int propertyID) throws ErrorException;
    void setProperty(int propertyID, Variant value) throws ErrorException;
}
