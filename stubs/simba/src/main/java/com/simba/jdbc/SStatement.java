// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc;

import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.dataengine.interfaces.IDataEngine;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.ExecutionContext;
import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ExecutionResult;
import com.simba.dsi.dataengine.utilities.ExecutionResults;
import com.simba.dsi.dataengine.utilities.MetadataSourceID;
import com.simba.exceptions.ExceptionConverter;
import com.simba.support.ILogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JDBC Statement over a DSI statement: SQL goes to the statement's data engine, whose query
 * executor produces the results (result sets or row counts).
 */
public class SStatement implements Statement {
    protected final IStatement m_statement;
    protected final SConnection m_parentConnection;
    protected final ILogger m_logger;
    protected final SWarnings m_warningListener = new SWarnings();
    protected final int m_scrollType;
    int m_concurrency = ResultSet.CONCUR_READ_ONLY;
    private IDataEngine m_dataEngine;
    protected volatile IQueryExecutor m_currentExecutor;
    private Iterator<ExecutionResult> m_results;
    private ResultSet m_resultSet;
    private long m_updateCount = -1;
    private int m_fetchSize;
    /**
     * Only stored and read back: no result set here is capped by it, while the JDBC Statement
     * contract drops rows beyond a nonzero limit silently.
     */
    private int m_maxRows;
    /**
     * Only stored and read back: execution never times out here, while the JDBC Statement contract
     * has the driver give up on a statement once this many seconds pass.
     */
    private int m_queryTimeout;
    private boolean m_closed;

    protected SStatement(IStatement statement, SConnection parentConnection, int scrollType) {
        m_statement = statement;
        m_parentConnection = parentConnection;
        m_logger = parentConnection.m_logger;
        m_scrollType = scrollType;
        statement.registerWarningListener(m_warningListener);
    }

    protected IDataEngine getDataEngine() throws SQLException {
        try {
            if (m_dataEngine == null) {
                m_dataEngine = m_statement.createDataEngine();
            }
            return m_dataEngine;
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
        }
    }

    protected boolean createsUpdatableResults() {
        return m_concurrency == ResultSet.CONCUR_UPDATABLE;
    }

    protected void checkIfOpen() throws SQLException {
        if (m_closed) {
            throw new SQLException("Statement is closed.");
        }
    }

    /** Creates the JDBC result set over one DSI result set. */
    protected ResultSet createResultSet(ExecutionResult result) throws SQLException {
        SForwardResultSet rs = createsUpdatableResults()
            ? new SUpdatableForwardResultSet(this, (IResultSet) result.getResult(), m_logger)
            : new SForwardResultSet(this, (IResultSet) result.getResult(), m_logger);
        rs.setFetchSize(m_fetchSize);
        return rs;
    }

    /** Runs an executor once per context and makes its first result current. */
    protected boolean executeWith(IQueryExecutor executor, ExecutionContexts contexts) throws SQLException {
        checkIfOpen();
        closeCurrentResults();
        m_warningListener.clear();
        m_currentExecutor = executor;
        ExecutionResults results;
        try {
            executor.execute(contexts, m_warningListener);
            results = executor.getResults();
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
        }
        m_results = results.iterator();
        return getMoreResults();
    }

    private void closeCurrentResults() throws SQLException {
        if (m_resultSet != null) {
            m_resultSet.close();
        }
        m_resultSet = null;
        m_updateCount = -1;
        m_results = null;
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        checkIfOpen();
        IQueryExecutor executor;
        try {
            executor = getDataEngine().prepare(sql);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
        }
        ExecutionContexts contexts = new ExecutionContexts();
        contexts.add(new ExecutionContext(new ArrayList<>()));
        return executeWith(executor, contexts);
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        if (!execute(sql)) {
            throw new SQLException("The statement did not return a result set.");
        }
        return m_resultSet;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return (int) executeLargeUpdate(sql);
    }

    @Override
    public long executeLargeUpdate(String sql) throws SQLException {
        if (execute(sql)) {
            throw new SQLException("The statement returned a result set.");
        }
        return m_updateCount;
    }

    /** The result set of a DatabaseMetaData catalog call, through this statement's data engine. */
    ResultSet getMetadataResult(MetadataSourceID id, List<String> restrictions) throws SQLException {
        try {
            return createResultSet(new ExecutionResult(getDataEngine().makeNewMetadataResult(id, restrictions)));
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        checkIfOpen();
        return m_resultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        checkIfOpen();
        return (int) m_updateCount;
    }

    @Override
    public long getLargeUpdateCount() throws SQLException {
        checkIfOpen();
        return m_updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        checkIfOpen();
        if (m_resultSet != null) {
            m_resultSet.close();
        }
        m_resultSet = null;
        m_updateCount = -1;
        if (m_results == null || !m_results.hasNext()) {
            return false;
        }
        ExecutionResult result = m_results.next();
        if (result.isResultSet()) {
            m_resultSet = createResultSet(result);
            return true;
        }
        m_updateCount = result.getRowCount();
        return false;
    }

    @Override
    public void cancel() throws SQLException {
        checkIfOpen();
        IQueryExecutor executor = m_currentExecutor;
        if (executor != null) {
            executor.cancelExecute();
        }
    }

    @Override
    public void close() throws SQLException {
        if (!m_closed) {
            closeCurrentResults();
            if (m_currentExecutor != null) {
                m_currentExecutor.close();
            }
            if (m_dataEngine != null) {
                m_dataEngine.close();
            }
            m_statement.close();
            m_closed = true;
        }
    }

    @Override
    public boolean isClosed() {
        return m_closed;
    }

    @Override
    public Connection getConnection() throws SQLException {
        checkIfOpen();
        return m_parentConnection;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkIfOpen();
        return m_warningListener.get();
    }

    @Override
    public void clearWarnings() throws SQLException {
        m_warningListener.clear();
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkIfOpen();
        if (rows < 0) {
            throw new SQLException("Fetch size must not be negative.");
        }
        m_fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return m_fetchSize;
    }

    /**
     * Any value is accepted here, while the JDBC Statement contract throws SQLException for a
     * negative limit.
     */
    @Override
    public void setMaxRows(int max) throws SQLException {
        m_maxRows = max;
    }

    @Override
    public int getMaxRows() throws SQLException {
        return m_maxRows;
    }

    /**
     * A negative value is accepted here, while the JDBC Statement contract rejects it with
     * SQLException.
     */
    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        m_queryTimeout = seconds;
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return m_queryTimeout;
    }

    /**
     * The setting is ignored, so escape syntax in the SQL text reaches prepare unchanged; under
     * the JDBC Statement contract escape processing is on by default and the driver substitutes
     * escapes before the SQL is sent.
     */
    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
    }

    @Override
    public int getResultSetType() throws SQLException {
        return m_scrollType;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return m_concurrency;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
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

    @Override public boolean execute(String a0, String[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
    @Override public boolean execute(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
    @Override public boolean execute(String a0, int[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
    @Override public boolean getMoreResults(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getMoreResults"); }
    @Override public boolean isCloseOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("isCloseOnCompletion"); }
    @Override public boolean isPoolable() throws SQLException { throw new SQLFeatureNotSupportedException("isPoolable"); }
    @Override public int executeUpdate(String a0, String[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
    @Override public int executeUpdate(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
    @Override public int executeUpdate(String a0, int[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
    @Override public int getMaxFieldSize() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxFieldSize"); }
    @Override public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetHoldability"); }
    @Override public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException("executeBatch"); }
    @Override public java.sql.ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException("getGeneratedKeys"); }
    @Override public void addBatch(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
    @Override public void clearBatch() throws SQLException { throw new SQLFeatureNotSupportedException("clearBatch"); }
    @Override public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("closeOnCompletion"); }
    @Override public void setCursorName(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("setCursorName"); }
    @Override public void setFetchDirection(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
    @Override public void setMaxFieldSize(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxFieldSize"); }
    @Override public void setPoolable(boolean a0) throws SQLException { throw new SQLFeatureNotSupportedException("setPoolable"); }
}
