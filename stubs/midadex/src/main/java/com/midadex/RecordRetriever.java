// Stand-in for the MidaDex client's key lookup: a keyed SELECT on PostgreSQL.
package com.midadex;

import com.midadex.Type.Column.ColumnType;
import com.midadex.protocol.GetRecordsResponse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a table's records by the values of its shard key (or, without one, its primary key).
 */
public class RecordRetriever<T extends Record> {

    private final MidaDex m_client;
    private final String m_tableName;
    private final Type m_type;
    private final List<Type.Column> m_keyColumns = new ArrayList<>();

    public RecordRetriever(MidaDex client, String tableName, Type type) {
        m_client = client;
        m_tableName = tableName;
        m_type = type;
        String keyProperty = type.getColumns().stream().anyMatch(c -> c.hasProperty("shard_key")) ? "shard_key" : "primary_key";
        for (Type.Column column : type.getColumns()) {
            if (column.hasProperty(keyProperty)) {
                m_keyColumns.add(column);
            }
        }
    }

    /**
     * Returns the records whose key columns equal the given values (in the type's column order)
     * and that match the expression, if it is not empty.
     */
    @SuppressWarnings("unchecked")
    public GetRecordsResponse<T> getByKey(List<Object> keyValues, String expression) throws MidaDexException {
        StringBuilder where = new StringBuilder();
        for (Type.Column column : m_keyColumns) {
            where.append(where.length() == 0 ? "" : " AND ").append('"').append(column.getName().replace("\"", "\"\"")).append("\" = ?");
        }
        if (expression != null && !expression.isEmpty()) {
            where.append(where.length() == 0 ? "" : " AND ").append(expression);
        }
        String sql = "SELECT * FROM " + m_tableName + (where.length() == 0 ? "" : " WHERE " + where);
        try (PreparedStatement ps = m_client.connection().prepareStatement(sql)) {
            for (int i = 0; i < keyValues.size(); i++) {
                bind(ps, i + 1, m_keyColumns.get(i).getColumnType(), keyValues.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                return new GetRecordsResponse<>(m_type, (List<T>) MidaDex.records(rs, m_type));
            }
        } catch (SQLException e) {
            throw new MidaDexException(e.getMessage(), e);
        }
    }

    /**
     * Binds a key value as the column's type: booleans may come as 1/0 and timestamps as epoch
     * milliseconds; text is left for PostgreSQL to read as the column's type.
     */
    private static void bind(PreparedStatement ps, int i, ColumnType type, Object value) throws SQLException {
        if (value == null) {
            ps.setNull(i, Types.NULL);
        } else if (type == ColumnType.BOOLEAN && value instanceof Number) {
            ps.setBoolean(i, ((Number) value).intValue() != 0);
        } else if (type == ColumnType.TIMESTAMP && value instanceof Number) {
            ps.setObject(i, Instant.ofEpochMilli(((Number) value).longValue()).toString(), Types.OTHER);
        } else if (value instanceof String) {
            ps.setObject(i, value, Types.OTHER);
        } else {
            ps.setObject(i, value);
        }
    }
}
