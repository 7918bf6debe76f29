package com.eltetix.ncluster.jdbc.core;

import com.eltetix.ncluster.Driver;
import com.simba.dsi.core.impl.DSIDriver;
import com.simba.dsi.core.interfaces.IEnvironment;
import com.simba.dsi.core.utilities.Variant;
import com.simba.support.LogUtilities;

/**
 * The nCluster DSI driver. Its driver version (property 5) is the build version, whose first two
 * numbers are DRIVER_MAJOR_VERSION and DRIVER_MINOR_VERSION.
 */
public class NClusterDriver extends DSIDriver {

    public static final int DRIVER_MAJOR_VERSION = 5;

    public static final int DRIVER_MINOR_VERSION = 0;

    public NClusterDriver() {
        setProperty(5, new Variant(Variant.TYPE_STRING, Driver.ASTER_BUILD_VERSION));
    }

    @Override
    public IEnvironment createEnvironment() {
        LogUtilities.logFunctionEntrance(getDriverLog());
        return new NClusterEnvironment(this);
    }
}
