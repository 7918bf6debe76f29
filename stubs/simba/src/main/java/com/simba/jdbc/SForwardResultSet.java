// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc;

import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.exceptions.ExceptionConverter;
import com.simba.support.ILogger;
import com.simba.support.IWarningListener;
import com.simba.utilities.conversion.TypeConverter;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A forward-only JDBC ResultSet over a DSI result set. Each getter asks the DSI result set for the
 * column's data in the column's own SQL type, then converts it.
 */
public class SForwardResultSet implements ResultSet {
    protected final SStatement m_parentStatement;
    protected final IResultSet m_resultSet;
    protected final ILogger m_logger;
    protected final IWarningListener m_warningListener;
    protected final ArrayList<ColumnMetadata> m_columns;
    protected boolean m_wasLastValueNull;
    private long m_row;
    private boolean m_afterLast;
    private boolean m_closed;
    private int m_fetchSize;

    protected SForwardResultSet(SStatement parentStatement, IResultSet resultSet, ILogger logger) throws SQLException {
        m_parentStatement = parentStatement;
        m_resultSet = resultSet;
        m_logger = logger;
        m_warningListener = parentStatement.m_warningListener;
        m_columns = resultSet.getSelectColumns();
    }

    protected void checkIfOpen() throws SQLException {
        if (m_closed) {
            throw new SQLException("ResultSet is closed.");
        }
    }

    /** Streams are handed out whole, so there is never one to close. */
    protected void closeCurrentStream() {
    }

    protected void checkIfValidColumnNumber(int columnIndex) throws SQLException {
        if (columnIndex < 1 || columnIndex > m_columns.size()) {
            throw new SQLException("Column index " + columnIndex + " is out of range (1.." + m_columns.size() + ").");
        }
    }

    protected void checkIfValidRowNumber() throws SQLException {
        if (m_row == 0 || m_afterLast) {
            throw new SQLException("The cursor is not on a row.");
        }
    }

    /** Reads one column of the current row in its own SQL type. */
    protected DataWrapper getData(int columnIndex) throws SQLException {
        checkIfOpen();
        closeCurrentStream();
        checkIfValidColumnNumber(columnIndex);
        checkIfValidRowNumber();
        DataWrapper w = new DataWrapper();
        w.setType(m_columns.get(columnIndex - 1).getTypeMetadata().getType());
        try {
            m_resultSet.getData(columnIndex - 1, 0, -1, w);
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
        }
        m_wasLastValueNull = w.isNull();
        return w;
    }

    @Override
    public boolean next() throws SQLException {
        checkIfOpen();
        closeCurrentStream();
        if (m_afterLast) {
            return false;
        }
        boolean moved;
        try {
            moved = m_resultSet.moveToNextRow();
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
        }
        if (moved) {
            m_row++;
        } else {
            m_afterLast = true;
        }
        return moved;
    }

    @Override
    public void close() throws SQLException {
        if (!m_closed) {
            m_resultSet.closeCursor();
            m_closed = true;
        }
    }

    @Override
    public boolean isClosed() {
        return m_closed;
    }

    @Override
    public boolean wasNull() throws SQLException {
        checkIfOpen();
        return m_wasLastValueNull;
    }

    @Override
    public int findColumn(String label) throws SQLException {
        checkIfOpen();
        for (int i = 0; i < m_columns.size(); i++) {
            if (m_columns.get(i).getLabel().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        throw new SQLException("No column named " + label + ".");
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return TypeConverter.toString(getData(columnIndex), m_warningListener);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        return TypeConverter.toBoolean(getData(columnIndex), m_warningListener);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        int v = getInt(columnIndex);
        if (v != (short) v) {
            throw new SQLException("Numeric value out of range: " + v, "22003");
        }
        return (short) v;
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        return TypeConverter.toInt(getData(columnIndex), m_warningListener);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        return TypeConverter.toLong(getData(columnIndex), m_warningListener);
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        return TypeConverter.toFloat(getData(columnIndex), m_warningListener);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        return TypeConverter.toDouble(getData(columnIndex), m_warningListener);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return TypeConverter.toBigDecimal(getData(columnIndex), m_warningListener);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        return TypeConverter.toBytes(getData(columnIndex), m_warningListener);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        return getDate(columnIndex, null);
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.toDate(getData(columnIndex), cal, m_warningListener);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return getTime(columnIndex, null);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.toTime(getData(columnIndex), cal, m_warningListener);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return getTimestamp(columnIndex, null);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.toTimestamp(getData(columnIndex), cal, m_warningListener);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        return getData(columnIndex).getObject();
    }

    @Override
    public String getString(String label) throws SQLException {
        return getString(findColumn(label));
    }

    @Override
    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    @Override
    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    @Override
    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    @Override
    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    @Override
    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    @Override
    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    @Override
    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    @Override
    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    @Override
    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    @Override
    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    @Override
    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    @Override
    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkIfOpen();
        return new SResultSetMetaData(m_columns);
    }

    @Override
    public Statement getStatement() throws SQLException {
        return m_parentStatement;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw new SQLException("Fetch size must not be negative.");
        }
        m_fetchSize = rows;
        try {
            m_resultSet.setFetchSize(rows);
        } catch (Exception e) {
            throw ExceptionConverter.toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        return m_fetchSize;
    }

    @Override
    public int getRow() throws SQLException {
        checkIfOpen();
        return m_afterLast ? 0 : (int) m_row;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkIfOpen();
        return m_row == 0 && !m_afterLast;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkIfOpen();
        return m_afterLast && m_row > 0;
    }

    @Override
    public int getType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * This stub always returns null here, and clearWarnings does nothing, so warnings never reach
     * the caller; the Simba result set returns the warnings it has collected for the cursor.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkIfOpen();
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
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

    @Override public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
    @Override public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
    @Override public Object getObject(String a0, java.util.Map<String, Class<?>> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
    @Override public Object getObject(int a0, java.util.Map<String, Class<?>> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
    @Override public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("getCursorName"); }
    @Override public String getNString(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
    @Override public String getNString(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
    @Override public boolean absolute(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("absolute"); }
    @Override public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException("first"); }
    @Override public boolean isFirst() throws SQLException { throw new SQLFeatureNotSupportedException("isFirst"); }
    @Override public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException("isLast"); }
    @Override public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException("last"); }
    @Override public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException("previous"); }
    @Override public boolean relative(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("relative"); }
    @Override public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException("rowDeleted"); }
    @Override public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException("rowInserted"); }
    @Override public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException("rowUpdated"); }
    /**
     * Both getByte overloads throw SQLFeatureNotSupportedException in this stub, while the Simba
     * result set reads a byte column through the same DSI data path as the other numeric getters.
     */
    @Override public byte getByte(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
    @Override public byte getByte(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
    @Override public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getHoldability"); }
    /**
     * Each stream and reader getter in this stub throws SQLFeatureNotSupportedException, so code
     * using it here gets no stream at all; the Simba result set hands out streams over the column
     * data.
     */
    @Override public java.io.InputStream getAsciiStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
    @Override public java.io.InputStream getAsciiStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
    @Override public java.io.InputStream getBinaryStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
    @Override public java.io.InputStream getBinaryStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
    @Override public java.io.InputStream getUnicodeStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
    @Override public java.io.InputStream getUnicodeStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
    @Override public java.io.Reader getCharacterStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
    @Override public java.io.Reader getCharacterStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
    @Override public java.io.Reader getNCharacterStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
    @Override public java.io.Reader getNCharacterStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
    @Override public java.math.BigDecimal getBigDecimal(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
    @Override public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
    @Override public java.net.URL getURL(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
    @Override public java.net.URL getURL(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
    @Override public java.sql.Array getArray(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
    @Override public java.sql.Array getArray(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
    @Override public java.sql.Blob getBlob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
    @Override public java.sql.Blob getBlob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
    @Override public java.sql.Clob getClob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
    @Override public java.sql.Clob getClob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
    @Override public java.sql.Date getDate(String a0, java.util.Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
    @Override public java.sql.NClob getNClob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
    @Override public java.sql.NClob getNClob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
    @Override public java.sql.Ref getRef(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
    @Override public java.sql.Ref getRef(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
    @Override public java.sql.RowId getRowId(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
    @Override public java.sql.RowId getRowId(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
    @Override public java.sql.SQLXML getSQLXML(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
    @Override public java.sql.SQLXML getSQLXML(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
    @Override public java.sql.Time getTime(String a0, java.util.Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
    @Override public java.sql.Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
    @Override public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException("afterLast"); }
    @Override public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("beforeFirst"); }
    @Override public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("cancelRowUpdates"); }
    @Override public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException("deleteRow"); }
    @Override public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException("insertRow"); }
    @Override public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToCurrentRow"); }
    @Override public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToInsertRow"); }
    @Override public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException("refreshRow"); }
    @Override public void setFetchDirection(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
    @Override public void updateArray(String a0, java.sql.Array a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
    @Override public void updateArray(int a0, java.sql.Array a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
    @Override public void updateAsciiStream(String a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    @Override public void updateAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    @Override public void updateAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    @Override public void updateAsciiStream(int a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    @Override public void updateAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    @Override public void updateAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    @Override public void updateBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
    @Override public void updateBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
    @Override public void updateBinaryStream(String a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    @Override public void updateBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    @Override public void updateBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    @Override public void updateBinaryStream(int a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    @Override public void updateBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    @Override public void updateBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    @Override public void updateBlob(String a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    @Override public void updateBlob(String a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    @Override public void updateBlob(String a0, java.sql.Blob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    @Override public void updateBlob(int a0, java.io.InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    @Override public void updateBlob(int a0, java.io.InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    @Override public void updateBlob(int a0, java.sql.Blob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    @Override public void updateBoolean(String a0, boolean a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
    @Override public void updateBoolean(int a0, boolean a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
    @Override public void updateByte(String a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
    @Override public void updateByte(int a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
    @Override public void updateBytes(String a0, byte[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
    @Override public void updateBytes(int a0, byte[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
    @Override public void updateCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    @Override public void updateCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    @Override public void updateCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    @Override public void updateCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    @Override public void updateCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    @Override public void updateCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    @Override public void updateClob(String a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    @Override public void updateClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    @Override public void updateClob(String a0, java.sql.Clob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    @Override public void updateClob(int a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    @Override public void updateClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    @Override public void updateClob(int a0, java.sql.Clob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    @Override public void updateDate(String a0, java.sql.Date a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
    @Override public void updateDate(int a0, java.sql.Date a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
    @Override public void updateDouble(String a0, double a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
    @Override public void updateDouble(int a0, double a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
    @Override public void updateFloat(String a0, float a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
    @Override public void updateFloat(int a0, float a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
    @Override public void updateInt(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
    @Override public void updateInt(int a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
    @Override public void updateLong(String a0, long a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
    @Override public void updateLong(int a0, long a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
    @Override public void updateNCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
    @Override public void updateNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
    @Override public void updateNCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
    @Override public void updateNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
    @Override public void updateNClob(String a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    @Override public void updateNClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    @Override public void updateNClob(String a0, java.sql.NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    @Override public void updateNClob(int a0, java.io.Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    @Override public void updateNClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    @Override public void updateNClob(int a0, java.sql.NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    @Override public void updateNString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
    @Override public void updateNString(int a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
    @Override public void updateNull(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
    @Override public void updateNull(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
    @Override public void updateObject(String a0, Object a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
    @Override public void updateObject(String a0, Object a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
    @Override public void updateObject(int a0, Object a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
    @Override public void updateObject(int a0, Object a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
    @Override public void updateRef(String a0, java.sql.Ref a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
    @Override public void updateRef(int a0, java.sql.Ref a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
    @Override public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException("updateRow"); }
    @Override public void updateRowId(String a0, java.sql.RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
    @Override public void updateRowId(int a0, java.sql.RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
    @Override public void updateSQLXML(String a0, java.sql.SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
    @Override public void updateSQLXML(int a0, java.sql.SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
    @Override public void updateShort(String a0, short a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
    @Override public void updateShort(int a0, short a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
    @Override public void updateString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
    @Override public void updateString(int a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
    @Override public void updateTime(String a0, java.sql.Time a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
    @Override public void updateTime(int a0, java.sql.Time a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
    @Override public void updateTimestamp(String a0, java.sql.Timestamp a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
    @Override public void updateTimestamp(int a0, java.sql.Timestamp a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
}
