// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.support;

/** Static helpers that write to an ILogger, naming the calling method. */
public final class LogUtilities {
    private LogUtilities() {
    }

    private static StackTraceElement caller() {
        return Thread.currentThread().getStackTrace()[3];
    }

    public static void logFunctionEntrance(ILogger logger, Object... args) {
        if (logger != null) {
            StackTraceElement c = caller();
            logger.logDebug("", c.getClassName(), c.getMethodName(), "Entering " + args.length + " argument(s)");
        }
    }

    public static void logDebug(String message, ILogger logger) {
        if (logger != null) {
            StackTraceElement c = caller();
            logger.logDebug("", c.getClassName(), c.getMethodName(), message);
        }
    }

    public static void logError(Exception e, ILogger logger) {
        if (logger != null) {
            StackTraceElement c = caller();
            logger.logError("", c.getClassName(), c.getMethodName(), String.valueOf(e));
        }
    }
}
