// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.impl;

import com.simba.support.ILogger;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/** An ILogger over java.util.logging: debug lines at FINE, errors at CONFIG. */
public class DSILogger implements ILogger {
    private final Logger logger;
    private Locale locale = Locale.getDefault();

    public DSILogger(String name) {
        logger = Logger.getLogger(name);
    }

    @Override
    public void logDebug(String packageName, String className, String methodName, String message) {
        logger.logp(Level.FINE, className, methodName, message);
    }

    @Override
    public void logError(String packageName, String className, String methodName, String message) {
        logger.logp(Level.CONFIG, className, methodName, message);
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }
}
