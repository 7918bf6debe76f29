package com.eltetix.ncluster;

import com.eltetix.ncluster.jdbc.core.NClusterDriver;
import com.eltetix.ncluster.jdbc.core.NClusterJDBCDriver;
import com.simba.dsi.core.impl.DSIDriverSingleton;
import com.simba.dsi.core.interfaces.IDriver;

/**
 * Aster JDBC driver class, built on NClusterJDBCDriver.
 * 
 * @exclude
 * 
 */
public class Driver extends NClusterJDBCDriver {

    /**
     * Read from NClusterDriver once, when this class initializes.
     */
    public static int MAJORVERSION = NClusterDriver.DRIVER_MAJOR_VERSION;

    public static int MINORVERSION = NClusterDriver.DRIVER_MINOR_VERSION;
    
    /**
     * @exclude
     */
    public static final String ASTER_BUILD_VERSION = "5.0.3-r30596";

    /**
     * Get the driver version for Aster JDBC.
     *
     * @return the version, or null if it cannot be read
     */
    public static String getVersion() {
        IDriver drv = DSIDriverSingleton.getInstance();
        // Any exception from the property lookup or its string conversion is swallowed, so callers
        // must handle a null version rather than an error.
        try {
            return drv.getProperty(5).getString();
        } catch (Exception e) {
            return null;
        }
    }
}
