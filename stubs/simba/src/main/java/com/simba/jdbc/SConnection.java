// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc;

import com.simba.dsi.core.interfaces.IConnection;
import com.simba.dsi.core.interfaces.IDriver;
import com.simba.dsi.core.utilities.Variant;
import com.simba.exceptions.ExceptionConverter;
import com.simba.jdbc.common.JDBCObjectFactory;
import com.simba.support.ILogger;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * A JDBC Connection over a DSI connection. Auto-commit, isolation, read-only and catalog are the
 * DSI connection properties 19, 26, 16 and 22; statements come from the driver's object factory.
 */
public class SConnection implements Connection {
    final IDriver m_driver;
    protected final IConnection m_connection;
    protected final JDBCObjectFactory m_factory;
    protected final ILogger m_logger;
    final String m_url;
    private final SWarnings m_warnings = new SWarnings();
    private boolean m_closed;
    private int m_holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    public SConnection(IDriver driver, IConnection connection, JDBCObjectFactory factory, String url) {
        m_driver = driver;
        m_connection = connection;
        m_factory = factory;
        m_url = url;
        m_logger = connection.getConnectionLog();
        connection.registerWarningListener(m_warnings);
    }

    public IConnection getDSIConnection() {
        return m_connection;
    }

    private void checkIfOpen() throws SQLException {
        if (m_closed) {
            throw new SQLException("Connection is closed.");
        }
    }

    private SQLException convert(Exception e) {
        return ExceptionConverter.toSQLException(e, m_warnings, m_logger);
    }

    Variant getProperty(int id) throws SQLException {
        checkIfOpen();
        try {
            return m_connection.getProperty(id);
        } catch (Exception e) {
            throw convert(e);
        }
    }

    private void setProperty(int id, Variant value) throws SQLException {
        checkIfOpen();
        try {
            m_connection.setProperty(id, value);
        } catch (Exception e) {
            throw convert(e);
        }
    }

    private long getLongProperty(int id) throws SQLException {
        try {
            return getProperty(id).getLong();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw convert(e);
        }
    }

    @Override
    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public Statement createStatement(int type, int concurrency) throws SQLException {
        checkIfOpen();
        try {
            SStatement s = m_factory.createStatement(m_connection.createStatement(), this, type);
            s.m_concurrency = concurrency;
            return s;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw convert(e);
        }
    }

    @Override
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        // The holdability argument is dropped in this stub. The JDBC Connection contract instead
        // applies it, or throws SQLFeatureNotSupportedException when the value is not supported.
        return createStatement(type, concurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
        checkIfOpen();
        try {
            SPreparedStatement s = m_factory.createPreparedStatement(sql, m_connection.createStatement(), this, type);
            s.m_concurrency = concurrency;
            return s;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw convert(e);
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
        // As with createStatement, the holdability argument is dropped here. The JDBC contract
        // would apply it or reject an unsupported value.
        return prepareStatement(sql, type, concurrency);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        checkIfOpen();
        try {
            return m_connection.toNativeSQL(sql);
        } catch (Exception e) {
            throw convert(e);
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        setProperty(19, new Variant(Variant.TYPE_LONG, autoCommit ? 1L : 0L));
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return getLongProperty(19) == 1L;
    }

    @Override
    public void commit() throws SQLException {
        checkIfOpen();
        try {
            m_connection.commit();
        } catch (Exception e) {
            throw convert(e);
        }
    }

    @Override
    public void rollback() throws SQLException {
        checkIfOpen();
        try {
            m_connection.rollback();
        } catch (Exception e) {
            throw convert(e);
        }
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        // Unlike an unnamed JDBC savepoint, which has an id and throws on getSavepointName, the
        // savepoint returned here is named "SP" plus System.nanoTime(). So getSavepointId throws
        // and getSavepointName answers.
        return setSavepoint("SP" + System.nanoTime());
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        checkIfOpen();
        try {
            m_connection.createSavepoint(name);
        } catch (Exception e) {
            throw convert(e);
        }
        return new Savepoint() {
            @Override
            public int getSavepointId() throws SQLException {
                throw new SQLException("A named savepoint has no id.");
            }

            @Override
            public String getSavepointName() {
                return name;
            }
        };
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        checkIfOpen();
        try {
            m_connection.rollback(savepoint.getSavepointName());
        } catch (Exception e) {
            throw convert(e);
        }
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkIfOpen();
        try {
            m_connection.releaseSavepoint(savepoint.getSavepointName());
        } catch (Exception e) {
            throw convert(e);
        }
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        setProperty(26, new Variant(Variant.TYPE_LONG, (long) level));
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return (int) getLongProperty(26);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        setProperty(16, new Variant(Variant.TYPE_LONG, readOnly ? 1L : 0L));
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return getLongProperty(16) == 1L;
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        setProperty(22, new Variant(Variant.TYPE_STRING, catalog));
    }

    @Override
    public String getCatalog() throws SQLException {
        return getProperty(22).getString();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkIfOpen();
        return m_factory.createDatabaseMetaData(this, m_logger);
    }

    @Override
    public Blob createBlob() throws SQLException {
        checkIfOpen();
        return m_factory.createBlob();
    }

    @Override
    public Clob createClob() throws SQLException {
        checkIfOpen();
        return m_factory.createClob();
    }

    @Override
    public void close() throws SQLException {
        if (!m_closed) {
            m_closed = true;
            try {
                m_connection.disconnect();
            } catch (Exception e) {
                throw convert(e);
            } finally {
                m_connection.close();
            }
        }
    }

    @Override
    public boolean isClosed() {
        return m_closed;
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw new SQLException("Timeout must not be negative.");
        }
        // Only the closed flag is checked and the timeout is ignored. The JDBC contract has
        // isValid test the live connection within that timeout.
        return !m_closed;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkIfOpen();
        return m_warnings.get();
    }

    @Override
    public void clearWarnings() throws SQLException {
        // The connection is not checked for being open, so clearing warnings after close succeeds.
        // The JDBC contract throws SQLException on a closed connection.
        m_warnings.clear();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        // Any int is stored unchecked. The JDBC contract throws SQLException for a value that is
        // not a ResultSet holdability constant.
        m_holdability = holdability;
    }

    @Override
    public int getHoldability() throws SQLException {
        return m_holdability;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    @Override public String getClientInfo(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfo"); }
    @Override public String getSchema() throws SQLException { throw new SQLFeatureNotSupportedException("getSchema"); }
    @Override public int getNetworkTimeout() throws SQLException { throw new SQLFeatureNotSupportedException("getNetworkTimeout"); }
    @Override public java.sql.Array createArrayOf(String a0, Object[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("createArrayOf"); }
    @Override public java.sql.CallableStatement prepareCall(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }
    @Override public java.sql.CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }
    @Override public java.sql.CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }
    @Override public java.sql.NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException("createNClob"); }
    @Override public java.sql.PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
    @Override public java.sql.PreparedStatement prepareStatement(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
    @Override public java.sql.PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
    @Override public java.sql.SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException("createSQLXML"); }
    @Override public java.sql.Struct createStruct(String a0, Object[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("createStruct"); }
    @Override public java.util.Map<String, Class<?>> getTypeMap() throws SQLException { throw new SQLFeatureNotSupportedException("getTypeMap"); }
    @Override public java.util.Properties getClientInfo() throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfo"); }
    @Override public void abort(java.util.concurrent.Executor a0) throws SQLException { throw new SQLFeatureNotSupportedException("abort"); }
    @Override public void setClientInfo(String a0, String a1) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    @Override public void setClientInfo(java.util.Properties a0) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    @Override public void setNetworkTimeout(java.util.concurrent.Executor a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNetworkTimeout"); }
    @Override public void setSchema(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("setSchema"); }
    @Override public void setTypeMap(java.util.Map<String, Class<?>> a0) throws SQLException { throw new SQLFeatureNotSupportedException("setTypeMap"); }
}
