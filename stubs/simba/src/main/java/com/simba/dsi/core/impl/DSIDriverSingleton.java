// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IDriver;

/** Holds the one DSI driver of the process, created from the class the JDBC driver names. */
public final class DSIDriverSingleton {
    private static String s_className;
    private static IDriver s_instance;

    private DSIDriverSingleton() {
    }

    public static synchronized void setDriverClassName(String className) {
        s_className = className;
    }

    public static synchronized IDriver getInstance() {
        if (s_instance == null) {
            try {
                s_instance = (IDriver) Class.forName(s_className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create DSI driver " + s_className, e);
            }
        }
        return s_instance;
    }
}
