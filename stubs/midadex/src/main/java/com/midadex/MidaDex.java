// Stand-in for the MidaDex client: it checks the server URL, then logs in to PostgreSQL
// (address from MIDADEX_PG or -Dmidadex.pg, host:port/database) and runs everything there.
package com.midadex;

import com.midadex.Type.Column.ColumnType;
import com.midadex.protocol.ExecuteSqlResponse;
import com.midadex.protocol.ShowTableResponse;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to a MidaDex server.
 */
public class MidaDex {

    private static final String COLUMNS_SQL =
        "SELECT a.attname, t.typname, NOT a.attnotnull, EXISTS (SELECT 1 FROM pg_index i WHERE i.indrelid = c.oid"
        + " AND i.indisprimary AND a.attnum = ANY (i.indkey)) FROM pg_class c"
        + " JOIN pg_attribute a ON a.attrelid = c.oid AND a.attnum > 0 AND NOT a.attisdropped"
        + " JOIN pg_type t ON t.oid = a.atttypid"
        + " WHERE c.oid = to_regclass(?) AND c.relkind IN ('r', 'p', 'v', 'm', 'f') ORDER BY a.attnum";

    private static final String INDEXED_SQL =
        "SELECT DISTINCT a.attname, a.attnum FROM pg_index i"
        + " JOIN pg_attribute a ON a.attrelid = i.indrelid AND a.attnum = i.indkey[0]"
        + " WHERE i.indrelid = to_regclass(?) AND NOT i.indisprimary ORDER BY a.attnum";

    private final Connection m_connection;
    private final String m_serverVersion;

    public MidaDex(String url, String username, String password, int timeoutMs) throws MidaDexException {
        checkUrl(url);
        String pg = System.getProperty("midadex.pg", System.getenv().getOrDefault("MIDADEX_PG", "127.0.0.1:5432/testdb"));
        Properties props = new Properties();
        if (username != null) {
            props.setProperty("user", username);
        }
        if (password != null) {
            props.setProperty("password", password);
        }
        if (timeoutMs > 0) {
            String seconds = String.valueOf((timeoutMs + 999) / 1000);
            props.setProperty("loginTimeout", seconds);
            props.setProperty("socketTimeout", seconds);
        }
        try {
            m_connection = DriverManager.getConnection("jdbc:postgresql://" + pg, props);
            try (ResultSet rs = m_connection.createStatement().executeQuery("SHOW server_version")) {
                rs.next();
                Matcher m = Pattern.compile("^[0-9.]*").matcher(rs.getString(1));
                m.find();
                m_serverVersion = m.group();
            }
        } catch (SQLException e) {
            throw new MidaDexException(e.getMessage(), e);
        }
    }

    private static void checkUrl(String url) throws MidaDexException {
        try {
            URI uri = new URI(String.valueOf(url));
            if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null && uri.getPort() >= 0) {
                return;
            }
        } catch (URISyntaxException e) {
            // reported below
        }
        throw new MidaDexException("Invalid MidaDex URL \"" + url + "\": it must be http(s)://host:port");
    }

    public String getServerVersion() {
        return m_serverVersion;
    }

    public ExecuteSqlResponse executeSql(String sql, List<Object> parameters) throws MidaDexException {
        try (PreparedStatement ps = m_connection.prepareStatement(sql)) {
            for (int i = 0; parameters != null && i < parameters.size(); i++) {
                if (parameters.get(i) == null) {
                    ps.setNull(i + 1, Types.NULL);
                } else {
                    ps.setObject(i + 1, parameters.get(i));
                }
            }
            if (!ps.execute()) {
                return new ExecuteSqlResponse(false, ps.getUpdateCount(), new Type(Collections.emptyList()), Collections.emptyList());
            }
            try (ResultSet rs = ps.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Type.Column> columns = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    List<String> props = (md.isNullable(i) == ResultSetMetaData.columnNoNulls)
                        ? Collections.emptyList() : Collections.singletonList("nullable");
                    columns.add(new Type.Column(md.getColumnLabel(i), columnType(md.getColumnTypeName(i)), props));
                }
                Type type = new Type(columns);
                return new ExecuteSqlResponse(true, -1, type, records(rs, type));
            }
        } catch (SQLException e) {
            throw new MidaDexException(e.getMessage(), e);
        }
    }

    public ShowTableResponse showTable(String tableName) throws MidaDexException {
        try (PreparedStatement cols = m_connection.prepareStatement(COLUMNS_SQL);
             PreparedStatement indexed = m_connection.prepareStatement(INDEXED_SQL)) {
            cols.setString(1, tableName);
            List<Type.Column> columns = new ArrayList<>();
            try (ResultSet rs = cols.executeQuery()) {
                while (rs.next()) {
                    List<String> props = new ArrayList<>();
                    if (rs.getBoolean(4)) {
                        props.add("primary_key");
                    }
                    if (rs.getBoolean(3)) {
                        props.add("nullable");
                    }
                    columns.add(new Type.Column(rs.getString(1), columnType(rs.getString(2)), props));
                }
            }
            if (columns.isEmpty()) {
                throw new MidaDexException("Table " + tableName + " does not exist");
            }
            indexed.setString(1, tableName);
            List<String> attributeIndexed = new ArrayList<>();
            try (ResultSet rs = indexed.executeQuery()) {
                while (rs.next()) {
                    attributeIndexed.add(rs.getString(1));
                }
            }
            return new ShowTableResponse(new Type(columns), attributeIndexed, false);
        } catch (SQLException e) {
            throw new MidaDexException(e.getMessage(), e);
        }
    }

    public void close() {
        try {
            m_connection.close();
        } catch (SQLException e) {
            // nothing left to release
        }
    }

    Connection connection() {
        return m_connection;
    }

    /**
     * Reads every row of the result as records of the given type, one value per result column.
     */
    static List<GenericRecord> records(ResultSet rs, Type type) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<GenericRecord> records = new ArrayList<>();
        while (rs.next()) {
            Object[] values = new Object[md.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = value(rs, i + 1, columnType(md.getColumnTypeName(i + 1)));
            }
            records.add(new GenericRecord(type, values));
        }
        return records;
    }

    private static Object value(ResultSet rs, int i, ColumnType type) throws SQLException {
        Object v;
        switch (type) {
        case INT16:
        case INTEGER:
            v = rs.getInt(i);
            break;
        case LONG:
            v = rs.getLong(i);
            break;
        case FLOAT:
            v = rs.getFloat(i);
            break;
        case DOUBLE:
            v = rs.getDouble(i);
            break;
        case DECIMAL:
            v = rs.getBigDecimal(i);
            break;
        case BOOLEAN:
            v = rs.getBoolean(i);
            break;
        case DATE:
            v = rs.getDate(i);
            break;
        case TIME:
            v = rs.getTime(i);
            break;
        case TIMESTAMP:
            OffsetDateTime t = rs.getObject(i, OffsetDateTime.class);
            v = (t == null) ? null : t.toInstant().toEpochMilli();
            break;
        case BYTES:
            byte[] b = rs.getBytes(i);
            v = (b == null) ? null : ByteBuffer.wrap(b);
            break;
        default:
            v = rs.getString(i);
        }
        return rs.wasNull() ? null : v;
    }

    private static ColumnType columnType(String pgType) {
        switch (pgType) {
        case "int2": case "smallserial": return ColumnType.INT16;
        case "int4": case "serial": return ColumnType.INTEGER;
        case "int8": case "bigserial": return ColumnType.LONG;
        case "float4": return ColumnType.FLOAT;
        case "float8": return ColumnType.DOUBLE;
        case "numeric": return ColumnType.DECIMAL;
        case "bool": return ColumnType.BOOLEAN;
        case "date": return ColumnType.DATE;
        case "time": return ColumnType.TIME;
        case "timestamp": case "timestamptz": return ColumnType.TIMESTAMP;
        case "bytea": return ColumnType.BYTES;
        default: return ColumnType.STRING;
        }
    }
}
