/*
 * Subclasses the SDK environment so that each connection it creates is an NClusterConnection bound
 * to this environment.
 */
package com.eltetix.ncluster.jdbc.core;

import com.simba.dsi.core.impl.DSIEnvironment;
import com.simba.dsi.core.interfaces.IConnection;
import com.simba.support.exceptions.ErrorException;

/**
 * nCluster-specific implementation of DSIEnvironment.
 */
public class NClusterEnvironment extends DSIEnvironment {

    NClusterEnvironment(NClusterDriver driver) {
        super(driver);
    }

    @Override
    public IConnection createConnection() throws ErrorException {
        // Each call returns a new connection; nothing is cached here.
        return new NClusterConnection(this);
    }
}
