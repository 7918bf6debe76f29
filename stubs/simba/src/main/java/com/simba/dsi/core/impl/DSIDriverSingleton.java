// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IDriver;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the DSI driver of each JDBC driver class, created once from the class that JDBC driver
 * names, so several drivers on this SDK can live in one process.
 */
public final class DSIDriverSingleton {
    private static final Map<Class<?>, String> s_classNames = new HashMap<>();
    private static final Map<String, IDriver> s_instances = new HashMap<>();
    private static String s_lastClassName;

    private DSIDriverSingleton() {
    }

    public static synchronized void setDriverClassName(Class<?> jdbcDriverClass, String className) {
        s_classNames.put(jdbcDriverClass, className);
        s_lastClassName = className;
    }

    /** The DSI driver of the calling JDBC driver class, else the one named last. */
    public static IDriver getInstance() {
        return getInstance(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }

    /** The DSI driver named for this JDBC driver class or its nearest superclass, else the one named last. */
    public static synchronized IDriver getInstance(Class<?> jdbcDriverClass) {
        String className = s_lastClassName;
        for (Class<?> c = jdbcDriverClass; c != null; c = c.getSuperclass()) {
            if (s_classNames.containsKey(c)) {
                className = s_classNames.get(c);
                break;
            }
        }
        IDriver instance = s_instances.get(className);
        if (instance == null) {
            try {
                instance = (IDriver) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create DSI driver " + className, e);
            }
            s_instances.put(className, instance);
        }
        return instance;
    }
}
