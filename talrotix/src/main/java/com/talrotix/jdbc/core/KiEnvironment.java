/*
 * Creates a new KiConnection for each connection the SDK asks for, passing itself as that
 * connection's environment.
 */
package com.talrotix.jdbc.core;

import com.simba.dsi.core.impl.DSIEnvironment;
import com.simba.dsi.core.interfaces.IConnection;
import com.simba.support.exceptions.ErrorException;

/**
 * Talrotix-specific implementation of DSIEnvironment.
 */
public class KiEnvironment extends DSIEnvironment
{
    KiEnvironment(KiDriver driver)
    {
        super(driver);
    }

    @Override
    public IConnection createConnection() throws ErrorException
    {
        return new KiConnection(this);
    }
}
