// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.interfaces;

import com.simba.dsi.core.utilities.Variant;
import com.simba.support.exceptions.ErrorException;

/** The DSI driver: its properties (5 is the driver version) and its environments. */
public interface IDriver {
    Variant getProperty(int propertyID);
    IEnvironment createEnvironment() throws ErrorException;
}
