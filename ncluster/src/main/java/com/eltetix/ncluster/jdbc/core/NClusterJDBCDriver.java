/*
 * Registers the nCluster DSI driver when the class loads and turns the text after "jdbc:ncluster:"
 * into settings: the query starts at the first '?', host and port come before the next '/', and
 * the database comes after it.
 */
package com.eltetix.ncluster.jdbc.core;

import com.eltetix.ncluster.Driver;
import com.simba.jdbc.common.AbstractDriver;
import com.simba.jdbc.common.JDBCObjectFactory;
import com.simba.jdbc.jdbc41.JDBC41AbstractDriver;

import java.util.Properties;

/**
 * The JDBC side of the nCluster driver: URLs of the form
 * jdbc:ncluster://host:port/database?KEY=value&amp;KEY=value.
 */
public class NClusterJDBCDriver extends JDBC41AbstractDriver {

    static {
        try {
            // An exception here is only printed, so loading the class still succeeds.
            AbstractDriver.initialize(new Driver(), NClusterDriver.class.getName());
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    @Override
    protected JDBCObjectFactory createJDBCObjectFactory() {
        return new NClusterJDBCObjectFactory();
    }

    @Override
    protected String getSubProtocol() {
        return "ncluster";
    }

    /**
     * Parses "//host[:port]/database[?KEY=value&amp;...]" into the settings Server, PORT and
     * DATABASE, and one setting per KEY=value pair.
     */
    @Override
    protected boolean parseSubName(String subname, Properties properties) {
        if (subname == null || !subname.startsWith("//")) {
            return false;
        }
        String rest = subname.substring(2);
        String query = null;
        int q = rest.indexOf('?');
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        int slash = rest.indexOf('/');
        // Fails when there is no '/' (-1), when the host part is empty ("///db"), or when the
        // database is empty ("//h/").
        if (slash <= 0 || slash == rest.length() - 1) {
            return false;
        }
        String hostPort = rest.substring(0, slash);
        // "h:5480" gives Server "h" and PORT "5480"; the port text is kept as written.
        int colon = hostPort.lastIndexOf(':');
        String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        if (host.isEmpty()) {
            return false;
        }
        properties.setProperty("Server", host);
        if (colon >= 0) {
            properties.setProperty("PORT", hostPort.substring(colon + 1));
        }
        // Everything after the first '/' is kept, so "//h/a/b" gives DATABASE "a/b".
        properties.setProperty("DATABASE", rest.substring(slash + 1));
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without '=' or with an empty key fails the whole URL, while "K=" sets K
                // to "".
                if (eq <= 0) {
                    return false;
                }
                // These are set after Server, PORT and DATABASE, so a query key with one of those
                // names overrides the parsed value; a repeated key keeps its last value.
                properties.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return true;
    }
}
