// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.support;

import java.util.Locale;

/** A named log that drivers write debug and error lines to. */
public interface ILogger {
    void logDebug(String packageName, String className, String methodName, String message);
    void logError(String packageName, String className, String methodName, String message);
    void setLocale(Locale locale);
    Locale getLocale();
}
