// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc;

import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.ExecutionContext;
import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ParameterInputValue;
import com.simba.dsi.dataengine.utilities.ParameterMetadata;
import com.simba.exceptions.ExceptionConverter;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A JDBC PreparedStatement: the SQL is prepared once by the data engine; the bound values reach
 * its query executor as one execution context per execution.
 */
public class SPreparedStatement extends SStatement implements PreparedStatement {
    protected final String m_sql;
    protected final IQueryExecutor m_executor;
    protected final ArrayList<ParameterMetadata> m_parameterMetadata;
    private final DataWrapper[] m_values;

    protected SPreparedStatement(String sql, IStatement statement, SConnection parentConnection, int scrollType)
        throws SQLException {
        super(statement, parentConnection, scrollType);
        m_sql = sql;
        try {
            m_executor = getDataEngine().prepare(sql);
            m_parameterMetadata = m_executor.getMetadataForParameters();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
        }
        m_values = new DataWrapper[m_parameterMetadata.size()];
    }

    protected void checkValidParameterIndex(int parameterIndex) throws SQLException {
        if (parameterIndex < 1 || parameterIndex > m_values.length) {
            throw new SQLException("Parameter index " + parameterIndex + " is out of range (1.." + m_values.length + ").");
        }
    }

    private DataWrapper bind(int parameterIndex) throws SQLException {
        checkIfOpen();
        checkValidParameterIndex(parameterIndex);
        DataWrapper w = new DataWrapper();
        m_values[parameterIndex - 1] = w;
        return w;
    }

    @Override
    public boolean execute() throws SQLException {
        ArrayList<ParameterInputValue> inputs = new ArrayList<>();
        for (int i = 0; i < m_values.length; i++) {
            if (m_values[i] == null) {
                throw new SQLException("No value specified for parameter " + (i + 1) + ".");
            }
            inputs.add(new ParameterInputValue(m_parameterMetadata.get(i), m_values[i]));
        }
        ExecutionContexts contexts = new ExecutionContexts();
        contexts.add(new ExecutionContext(inputs));
        return executeWith(m_executor, contexts);
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        if (!execute()) {
            throw new SQLException("The statement did not return a result set.");
        }
        return getResultSet();
    }

    @Override
    public int executeUpdate() throws SQLException {
        return (int) executeLargeUpdate();
    }

    @Override
    public long executeLargeUpdate() throws SQLException {
        if (execute()) {
            throw new SQLException("The statement returned a result set.");
        }
        return getLargeUpdateCount();
    }

    @Override
    public void clearParameters() throws SQLException {
        java.util.Arrays.fill(m_values, null);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        bind(parameterIndex).setNull(sqlType);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        bind(parameterIndex).setBoolean(x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        bind(parameterIndex).setSmallInt(x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        bind(parameterIndex).setInteger(x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        bind(parameterIndex).setBigInt(x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        bind(parameterIndex).setReal(x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        bind(parameterIndex).setDouble(x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        bind(parameterIndex).setDecimal(x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        bind(parameterIndex).setVarChar(x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        bind(parameterIndex).setVarBinary(x);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        bind(parameterIndex).setDate(x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        bind(parameterIndex).setTime(x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        bind(parameterIndex).setTimestamp(x);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        if (x == null) {
            setNull(parameterIndex, Types.BLOB);
        } else {
            try {
                setBytes(parameterIndex, x.getBinaryStream().readAllBytes());
            } catch (java.io.IOException e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        if (x == null) {
            setNull(parameterIndex, Types.CLOB);
        } else {
            setString(parameterIndex, x.getSubString(1, (int) x.length()));
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        if (x == null) {
            setNull(parameterIndex, Types.NULL);
        } else if (x instanceof String) {
            setString(parameterIndex, (String) x);
        } else if (x instanceof Boolean) {
            setBoolean(parameterIndex, (Boolean) x);
        } else if (x instanceof Short || x instanceof Byte) {
            setShort(parameterIndex, ((Number) x).shortValue());
        } else if (x instanceof Integer) {
            setInt(parameterIndex, (Integer) x);
        } else if (x instanceof Long) {
            setLong(parameterIndex, (Long) x);
        } else if (x instanceof Float) {
            setFloat(parameterIndex, (Float) x);
        } else if (x instanceof Double) {
            setDouble(parameterIndex, (Double) x);
        } else if (x instanceof BigDecimal) {
            setBigDecimal(parameterIndex, (BigDecimal) x);
        } else if (x instanceof byte[]) {
            setBytes(parameterIndex, (byte[]) x);
        } else if (x instanceof Date) {
            setDate(parameterIndex, (Date) x);
        } else if (x instanceof Time) {
            setTime(parameterIndex, (Time) x);
        } else if (x instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp) x);
        } else if (x instanceof Blob) {
            setBlob(parameterIndex, (Blob) x);
        } else if (x instanceof Clob) {
            setClob(parameterIndex, (Clob) x);
        } else {
            setString(parameterIndex, x.toString());
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        // This stub ignores targetSqlType and binds the value by its Java class alone; the JDBC
        // setObject contract instead converts the value to the given SQL type before sending it.
        setObject(parameterIndex, x);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return null;
    }

    @Override public java.sql.ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getParameterMetaData"); }
    @Override public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
    @Override public void setArray(int a0, java.sql.Array a1) throws SQLException { throw new SQLFeatureNotSupportedException("setArray"); }
    @Override public void setAsciiStream(int a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
    @Override public void setAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
    @Override public void setAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
    @Override public void setBinaryStream(int a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
    @Override public void setBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
    @Override public void setBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
    @Override public void setBlob(int a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
    @Override public void setBlob(int a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
    @Override public void setByte(int a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException("setByte"); }
    @Override public void setCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
    @Override public void setCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
    @Override public void setCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
    @Override public void setClob(int a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
    @Override public void setClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
    @Override public void setDate(int a0, java.sql.Date a1, java.util.Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
    @Override public void setNCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
    @Override public void setNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
    @Override public void setNClob(int a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
    @Override public void setNClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
    @Override public void setNClob(int a0, java.sql.NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
    @Override public void setNString(int a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNString"); }
    @Override public void setNull(int a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
    @Override public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
    @Override public void setRef(int a0, java.sql.Ref a1) throws SQLException { throw new SQLFeatureNotSupportedException("setRef"); }
    @Override public void setRowId(int a0, java.sql.RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
    @Override public void setSQLXML(int a0, java.sql.SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
    @Override public void setTime(int a0, java.sql.Time a1, java.util.Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
    @Override public void setTimestamp(int a0, java.sql.Timestamp a1, java.util.Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
    @Override public void setURL(int a0, java.net.URL a1) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
    @Override public void setUnicodeStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setUnicodeStream"); }
}
