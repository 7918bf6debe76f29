package com.talrotix.jdbc.core;

import com.simba.dsi.core.impl.DSIDriver;
import com.simba.dsi.core.interfaces.IEnvironment;
import com.simba.dsi.core.utilities.Variant;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

/**
 * Talrotix-specific implementation of DSIDriver. Its driver version (property 5) comes from
 * Version.
 */
public class KiDriver extends DSIDriver
{
    public KiDriver()
    {
        setProperty(5, new Variant(Variant.TYPE_STRING, Version.versionString));
    }

    @Override
    public IEnvironment createEnvironment()
    {
        LogUtilities.logFunctionEntrance(getDriverLog());
        return new KiEnvironment(this);
    }

    /**
     * Throws an ErrorException carrying the given message.
     * @param message the text the caller sees
     * @throws ErrorException always
     */
    public static void throwGeneralException(String message) throws ErrorException
    {
        throw new ErrorException(message);
    }

    /**
     * The message of an exception, or its class name when it has none.
     * @param e the exception
     * @param withCauses whether the messages of its causes are appended
     * @return the text
     */
    public static String extractMessage(Throwable e, boolean withCauses)
    {
        StringBuilder message = new StringBuilder(e.getMessage() != null ? e.getMessage() : e.getClass().getName());
        for (Throwable cause = e.getCause(); withCauses && cause != null && cause != e; cause = cause.getCause()) {
            message.append(": ").append(cause.getMessage());
        }
        return message.toString();
    }
}
