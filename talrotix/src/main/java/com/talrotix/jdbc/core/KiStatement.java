package com.talrotix.jdbc.core;

import com.talrotix.jdbc.dataengine.KiDataEngine;
import com.simba.dsi.core.impl.DSIStatement;
import com.simba.dsi.dataengine.interfaces.IDataEngine;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

/**
 * Talrotix-specific implementation of DSIStatement.
 */
public class KiStatement extends DSIStatement
{
    /**
     * Construct a new KiStatement.
     * @param connection the current connection
     * @throws ErrorException if the base statement cannot be created
     */
    KiStatement(KiConnection connection) throws ErrorException
    {
        super(connection);
        LogUtilities.logFunctionEntrance(getLog(), connection);
    }

    /**
     * Only logs; this class holds nothing of its own to release.
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(getLog());
    }

    @Override
    public IDataEngine createDataEngine()
    {
        LogUtilities.logFunctionEntrance(getLog());
        // Each call returns a new data engine bound to this statement.
        return new KiDataEngine(this);
    }
}
