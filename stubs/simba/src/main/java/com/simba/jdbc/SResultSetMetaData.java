// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.jdbc;

import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.Nullable;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.dsi.dataengine.utilities.TypeUtilities;
import com.simba.dsi.dataengine.utilities.Updatable;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/** ResultSetMetaData read from the DSI column metadata. */
public class SResultSetMetaData implements ResultSetMetaData {
    private final List<ColumnMetadata> m_columns;

    public SResultSetMetaData(List<ColumnMetadata> columns) {
        m_columns = columns;
    }

    private ColumnMetadata col(int column) throws SQLException {
        if (column < 1 || column > m_columns.size()) {
            throw new SQLException("Column index " + column + " is out of range (1.." + m_columns.size() + ").");
        }
        return m_columns.get(column - 1);
    }

    private TypeMetadata type(int column) throws SQLException {
        return col(column).getTypeMetadata();
    }

    @Override public int getColumnCount() { return m_columns.size(); }
    @Override public String getColumnName(int column) throws SQLException { return col(column).getName(); }
    @Override public String getColumnLabel(int column) throws SQLException { return col(column).getLabel(); }
    @Override public int getColumnType(int column) throws SQLException { return type(column).getType(); }
    @Override public String getColumnTypeName(int column) throws SQLException { return type(column).getTypeName(); }
    @Override public String getTableName(int column) throws SQLException { return col(column).getTableName(); }
    @Override public String getSchemaName(int column) throws SQLException { return col(column).getSchemaName(); }
    @Override public String getCatalogName(int column) throws SQLException { return col(column).getCatalogName(); }
    @Override public int getScale(int column) throws SQLException { return type(column).getScale(); }
    @Override public boolean isSigned(int column) throws SQLException { return type(column).isSigned(); }
    @Override public boolean isCaseSensitive(int column) throws SQLException { return col(column).isCaseSensitive(); }
    /**
     * JDBC reports per column whether it is auto-incremented, but this stub answers false for
     * every column in range and reads no column metadata; col is called here only for its range
     * check.
     */
    @Override public boolean isAutoIncrement(int column) throws SQLException { col(column); return false; }
    /**
     * These are also fixed values in this stub. Every column in range is reported searchable and
     * none is reported as a currency column, whatever its ColumnMetadata holds.
     */
    @Override public boolean isSearchable(int column) throws SQLException { col(column); return true; }
    @Override public boolean isCurrency(int column) throws SQLException { col(column); return false; }
    @Override public boolean isReadOnly(int column) throws SQLException { return col(column).getUpdatable() == Updatable.READ_ONLY; }
    @Override public boolean isWritable(int column) throws SQLException { return !isReadOnly(column); }
    @Override public boolean isDefinitelyWritable(int column) throws SQLException { return col(column).getUpdatable() == Updatable.WRITE; }

    @Override
    public int isNullable(int column) throws SQLException {
        Nullable n = col(column).getNullable();
        return n == Nullable.NULLABLE ? columnNullable : n == Nullable.NO_NULLS ? columnNoNulls : columnNullableUnknown;
    }

    /** Character and binary columns report their length; numbers their precision. */
    @Override
    public int getPrecision(int column) throws SQLException {
        int t = type(column).getType();
        return TypeUtilities.isCharacterOrBinaryType(t) ? (int) col(column).getColumnLength() : type(column).getPrecision();
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        long length = col(column).getColumnLength();
        return length > 0 ? (int) length : Math.max(getPrecision(column), getColumnLabel(column).length());
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        switch (getColumnType(column)) {
        case java.sql.Types.BIT: case java.sql.Types.BOOLEAN: return Boolean.class.getName();
        case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER: return Integer.class.getName();
        case java.sql.Types.BIGINT: return Long.class.getName();
        case java.sql.Types.REAL: return Float.class.getName();
        case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE: return Double.class.getName();
        case java.sql.Types.NUMERIC: case java.sql.Types.DECIMAL: return java.math.BigDecimal.class.getName();
        case java.sql.Types.DATE: return java.sql.Date.class.getName();
        case java.sql.Types.TIME: return java.sql.Time.class.getName();
        case java.sql.Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
        case java.sql.Types.BINARY: case java.sql.Types.VARBINARY: case java.sql.Types.LONGVARBINARY: return byte[].class.getName();
        default: return String.class.getName();
        }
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
}
