// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc.common;

import com.simba.dsi.core.impl.DSIDriverSingleton;
import com.simba.dsi.core.interfaces.IConnection;
import com.simba.dsi.core.interfaces.IDriver;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.core.utilities.ConnSettingResponseMap;
import com.simba.dsi.core.utilities.Variant;
import com.simba.exceptions.ExceptionConverter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A JDBC driver over a DSI driver. connect checks the sub-protocol, parses the rest of the URL into
 * settings (the caller's user and password become UID and PWD), creates DSI environment and
 * connection, checks the required settings and connects.
 */
public abstract class AbstractDriver implements java.sql.Driver {
    private JDBCObjectFactory m_factory;

    /** Registers the JDBC driver with DriverManager and names the DSI driver class behind it. */
    public static void initialize(AbstractDriver driver, String dsiDriverClassName) throws SQLException {
        DSIDriverSingleton.setDriverClassName(driver.getClass(), dsiDriverClassName);
        DriverManager.registerDriver(driver);
    }

    /** The DSI driver named for this driver's class. */
    protected IDriver getDSIDriver() {
        return DSIDriverSingleton.getInstance(getClass());
    }

    protected abstract JDBCObjectFactory createJDBCObjectFactory();

    protected abstract String getSubProtocol();

    protected abstract boolean parseSubName(String subname, Properties properties);

    private String prefix() {
        return "jdbc:" + getSubProtocol() + ":";
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.startsWith(prefix());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties settings = new Properties();
        if (!parseSubName(url.substring(prefix().length()), settings)) {
            throw new SQLException("Invalid connection URL: " + url, "08001");
        }
        if (info != null) {
            for (String key : info.stringPropertyNames()) {
                String name = key.equalsIgnoreCase("user") ? "UID" : key.equalsIgnoreCase("password") ? "PWD" : key;
                settings.setProperty(name, info.getProperty(key));
            }
        }
        ConnSettingRequestMap request = new ConnSettingRequestMap();
        for (String key : settings.stringPropertyNames()) {
            request.setProperty(key, new Variant(Variant.TYPE_STRING, settings.getProperty(key)));
        }
        try {
            IDriver driver = getDSIDriver();
            IConnection connection = driver.createEnvironment().createConnection();
            ConnSettingResponseMap response = connection.updateConnectionSettings(request);
            List<String> missing = new ArrayList<>();
            for (Map.Entry<String, Boolean> setting : response.getMissing().entrySet()) {
                if (setting.getValue()) {
                    missing.add(setting.getKey());
                }
            }
            if (!missing.isEmpty()) {
                throw new SQLException("Missing required connection setting(s): " + String.join(", ", missing), "08001");
            }
            connection.connect(request);
            return getObjectFactory().createConnection(driver, connection, url);
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, null);
        }
    }

    protected synchronized JDBCObjectFactory getObjectFactory() {
        if (m_factory == null) {
            m_factory = createJDBCObjectFactory();
        }
        return m_factory;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    /** Part index of a version such as "5.0.3-r30596" (0 major, 1 minor), or 0 without one. */
    public static int versionPart(String version, int index) {
        try {
            return Integer.parseInt(version.split("[.-]")[index]);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getMajorVersion() {
        return versionPart(getDSIDriver().getProperty(5).getString(), 0);
    }

    @Override
    public int getMinorVersion() {
        return versionPart(getDSIDriver().getProperty(5).getString(), 1);
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }
}
