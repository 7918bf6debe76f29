package standin.queen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltetix.ncluster.Driver;
import com.eltetix.ncluster.jdbc.core.AsterDatabaseMetaData;
import com.eltetix.ncluster.jdbc.core.AsterForwardResultSet;
import com.eltetix.ncluster.jdbc.core.AsterUpdatableForwardResultSet;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The nCluster driver through DriverManager against the queen stand-in. */
public class NClusterDriverTest {
    static final String USER = QueenMuleTest.USER;
    static final String PASSWORD = QueenMuleTest.PASSWORD;
    static final String DB = QueenMuleTest.DB;
    static QueenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new QueenServer(0, QueenMuleTest.env("QUEEN_PG", "127.0.0.1:5432"));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    static String url(String settings) {
        return "jdbc:ncluster://127.0.0.1:" + server.port() + "/" + DB + (settings.isEmpty() ? "" : "?" + settings);
    }

    static Connection connect(String settings) throws SQLException {
        return DriverManager.getConnection(url(settings), USER, PASSWORD);
    }

    static SQLException failure(String settings) {
        try {
            connect(settings).close();
        } catch (SQLException e) {
            return e;
        }
        throw new AssertionError("connected with " + settings);
    }

    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        rs.close();
        return values;
    }

    @Test
    public void connects() throws Exception {
        try (Connection c = connect("")) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals("PostgreSQL", md.getDatabaseProductName());
            assertTrue(md.getDatabaseProductVersion().matches("\\d+.*"));
            assertEquals(USER, md.getUserName());
            assertEquals(Driver.ASTER_BUILD_VERSION, md.getDriverVersion());
        }
        assertEquals("5.0.3-r30596", Driver.getVersion());
        assertEquals(5, DriverManager.getDriver(url("")).getMajorVersion());
        try {
            DriverManager.getConnection(url(""), USER, "wrong");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("password authentication failed"));
        }
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        try {
            DriverManager.getConnection("jdbc:ncluster://127.0.0.1:" + closedPort + "/" + DB, USER, PASSWORD);
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to connect to 127.0.0.1"));
        }
    }

    @Test
    public void types() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS nc_types");
            assertEquals(0, s.executeUpdate("CREATE TABLE nc_types (i2 int2, i4 int4, i8 int8, n numeric(10,2), r real,"
                + " d double precision, b bool, c char(3), v varchar(10), t text, ba bytea, dt date, tm time, tz timetz,"
                + " ts timestamp, tstz timestamptz, iv interval, u uuid, bt bit(4), vb varbit(8))"));
            assertEquals(1, s.executeUpdate("INSERT INTO nc_types VALUES (-2, 4, 8000000000, 12.34, 1.5, 2.25, true,"
                + " 'ab', 'vc', 'text', '\\x00ff41', '2020-01-02', '10:15:30', '10:15:30+02', '2020-01-02 03:04:05.5',"
                + " '2020-01-02 03:04:05+00', '1 day 02:00:00', 'a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11', B'1010', B'101')"));
            assertEquals(1, s.executeUpdate("INSERT INTO nc_types (i4) VALUES (NULL)"));
            ResultSet rs = s.executeQuery("SELECT * FROM nc_types ORDER BY i4 NULLS LAST");
            assertTrue(rs instanceof AsterForwardResultSet);
            assertEquals(Types.NUMERIC, rs.getMetaData().getColumnType(4));
            assertEquals(10, rs.getMetaData().getPrecision(9));
            assertEquals(10, rs.getMetaData().getPrecision(2));
            assertEquals(0, rs.getMetaData().getScale(2));
            assertTrue(rs.next());
            assertEquals(-2, rs.getShort(1));
            assertEquals(4, rs.getInt(2));
            assertEquals(8000000000L, rs.getLong(3));
            assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(4));
            assertEquals(1.5f, rs.getFloat(5), 0);
            assertEquals(2.25, rs.getDouble(6), 0);
            assertTrue(rs.getBoolean(7));
            assertEquals("ab ", rs.getString(8));
            assertEquals("vc", rs.getString(9));
            assertEquals("text", rs.getString(10));
            assertArrayEquals(new byte[] {0, -1, 'A'}, rs.getBytes(11));
            assertEquals(Date.valueOf("2020-01-02"), rs.getDate(12));
            assertEquals("10:15:30", rs.getTime(13).toString());
            assertEquals("10:15:30+02", rs.getString(14));
            assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.5"), rs.getTimestamp(15));
            assertEquals(Timestamp.from(java.time.Instant.parse("2020-01-02T03:04:05Z")), rs.getTimestamp(16));
            assertEquals("1 day 02:00:00", rs.getString(17));
            assertEquals("a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11", rs.getString(18));
            assertEquals("1010", rs.getString(19));
            assertEquals("101", rs.getString(20));
            assertFalse(rs.wasNull());
            assertTrue(rs.next());
            for (int i = 1; i <= 20; i++) {
                assertNull(rs.getString(i));
                assertTrue(rs.wasNull());
            }
            assertEquals(0, rs.getDouble(4), 0);
            assertEquals(0, rs.getFloat(5), 0);
            assertTrue(rs.wasNull());
            assertFalse(rs.next());
            assertEquals(2, s.executeUpdate("UPDATE nc_types SET i2 = 1"));
            assertEquals(2, s.executeUpdate("DELETE FROM nc_types"));

            s.setFetchSize(2);
            rs = s.executeQuery("SELECT g FROM generate_series(1, 5) g");
            int n = 0;
            while (rs.next()) {
                assertEquals(++n, rs.getInt(1));
            }
            assertEquals(5, n);
            s.setFetchSize(1000);
            rs = s.executeQuery("SELECT g FROM generate_series(1, 1500) g");
            for (n = 0; rs.next(); n++) {
                assertEquals(n + 1, rs.getInt(1));
            }
            assertEquals(1500, n);
            // Closing early discards the rest; the connection goes on.
            rs = s.executeQuery("SELECT g FROM generate_series(1, 50) g");
            assertTrue(rs.next());
            rs.close();
            assertEquals(List.of("7"), column(s.executeQuery("SELECT 7 AS x"), "x"));
        }
    }

    @Test
    public void prepared() throws Exception {
        try (Connection c = connect("")) {
            c.createStatement().execute("DROP TABLE IF EXISTS nc_prepared");
            c.createStatement().execute("CREATE TABLE nc_prepared (id int, name varchar(10), b bytea)");
            PreparedStatement ins = c.prepareStatement("INSERT INTO nc_prepared VALUES (?, ?, ?)");
            byte[] all = new byte[256];
            for (int i = 0; i < 256; i++) {
                all[i] = (byte) i;
            }
            ins.setInt(1, 1);
            ins.setString(2, "one");
            ins.setBytes(3, all);
            assertEquals(1, ins.executeUpdate());
            ins.setInt(1, 2);
            ins.setString(2, "two");
            ins.setBinaryStream(3, new SequenceInputStream(new ByteArrayInputStream(new byte[] {'\\'}),
                                                           new ByteArrayInputStream(new byte[] {0, 'z'})), 3);
            assertEquals(1, ins.executeUpdate());
            PreparedStatement sel = c.prepareStatement("SELECT name, b FROM nc_prepared WHERE id = ?");
            sel.setInt(1, 1);
            ResultSet rs = sel.executeQuery();
            assertTrue(rs.next());
            assertEquals("one", rs.getString(1));
            assertArrayEquals(all, rs.getBytes(2));
            sel.setInt(1, 2);
            rs = sel.executeQuery();
            assertTrue(rs.next());
            assertArrayEquals(new byte[] {'\\', 0, 'z'}, rs.getBytes(2));

            Statement upd = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            rs = upd.executeQuery("SELECT id FROM nc_prepared ORDER BY id");
            assertTrue(rs instanceof AsterUpdatableForwardResultSet);
            assertEquals(List.of("1", "2"), column(rs, "id"));
        }
    }

    @Test
    public void metadata() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("DROP SCHEMA IF EXISTS nc_metadata CASCADE");
            s.execute("CREATE SCHEMA nc_metadata");
            s.execute("CREATE TABLE nc_metadata.t1 (id int PRIMARY KEY, v text)");
            s.execute("CREATE TABLE nc_metadata.t2 (id int)");
            s.execute("CREATE VIEW nc_metadata.v1 AS SELECT id FROM nc_metadata.t2");
            s.execute("GRANT SELECT (v) ON nc_metadata.t1 TO PUBLIC");
            s.execute("CREATE PROCEDURE nc_metadata.p(a int) LANGUAGE sql AS 'SELECT a'");
            DatabaseMetaData md = c.getMetaData();
            assertTrue(md instanceof AsterDatabaseMetaData);
            assertTrue(md.getSQLKeywords().endsWith(",year,zone"));
            assertTrue(md.getStringFunctions().endsWith("ucase,replace"));
            assertTrue(md.getNumericFunctions().startsWith("abs,"));
            assertEquals("", md.getSystemFunctions());
            assertTrue(md.getTimeDateFunctions().endsWith(",timestampadd"));
            assertTrue(column(md.getCatalogs(), "TABLE_CAT").contains(DB));
            assertEquals(List.of("nc_metadata"), column(md.getSchemas(null, "nc_metadata"), "TABLE_SCHEM"));
            assertEquals(List.of("t1", "t2"), column(md.getTables(null, "nc_metadata", "t%", new String[] {"TABLE"}), "TABLE_NAME"));
            assertEquals(List.of("v1"), column(md.getTables(null, "nc_metadata", "%", new String[] {"VIEW"}), "TABLE_NAME"));
            assertTrue(column(md.getTableTypes(), "TABLE_TYPE").contains("TABLE"));
            ResultSet cols = md.getColumns(null, "nc_metadata", "t1", null);
            assertTrue(cols.next());
            assertEquals("id", cols.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, cols.getInt("DATA_TYPE"));
            cols.close();
            assertEquals(List.of("id"), column(md.getPrimaryKeys(null, "nc_metadata", "t1"), "COLUMN_NAME"));
            assertEquals(List.of("t1_pkey"), column(md.getIndexInfo(null, "nc_metadata", "t1", false, true), "INDEX_NAME"));
            assertTrue(column(md.getTablePrivileges(null, "nc_metadata", "t1"), "PRIVILEGE").contains("SELECT"));
            assertTrue(column(md.getColumnPrivileges(null, "nc_metadata", "t1", "v"), "COLUMN_NAME").contains("v"));
            assertEquals(List.of("p"), column(md.getProcedures(null, "nc_metadata", "p"), "PROCEDURE_NAME"));
            assertTrue(column(md.getProcedureColumns(null, "nc_metadata", "p", null), "COLUMN_NAME").contains("a"));
        }
    }

    @Test
    public void transactions() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS nc_transactions");
            s.execute("CREATE TABLE nc_transactions (id int)");
            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(List.of("serializable"), column(s.executeQuery("SHOW transaction_isolation"), "transaction_isolation"));
            c.setAutoCommit(false);
            s.executeUpdate("INSERT INTO nc_transactions VALUES (1)");
            try {
                c.setReadOnly(true);
                fail();
            } catch (SQLException e) {
                assertFalse(c.isReadOnly());
            }
            c.rollback();
            s.executeUpdate("INSERT INTO nc_transactions VALUES (2)");
            c.commit();
            assertEquals(List.of("2"), column(s.executeQuery("SELECT id FROM nc_transactions"), "id"));
            c.commit();
            c.setReadOnly(true);
            try {
                s.executeUpdate("INSERT INTO nc_transactions VALUES (3)");
                fail();
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("read-only"));
            }
            try {
                c.setSavepoint();
                fail();
            } catch (SQLException e) {
                assertEquals("Not implemented.", e.getMessage());
            }
        }
    }

    static int typeOf(Connection c, String sql) throws SQLException {
        return c.createStatement().executeQuery(sql).getMetaData().getColumnType(1);
    }

    @Test
    public void settings() throws Exception {
        try (Connection c = connect("NUMERICASDECIMAL=1&BYTEAASVARCHAR=1&MAXLENLVC=5000&FETCH_COUNT=2")) {
            assertEquals(Types.DECIMAL, typeOf(c, "SELECT 1.5::numeric"));
            ResultSet rs = c.createStatement().executeQuery("SELECT '\\x41ff'::bytea, 'x'::text FROM generate_series(1, 5)");
            assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(1));
            assertEquals(5000, rs.getMetaData().getPrecision(2));
            assertEquals(List.of("A\\377", "A\\377", "A\\377", "A\\377", "A\\377"), column(rs, "bytea"));
            assertTrue(c.getMetaData().supportsConvert(Types.INTEGER, Types.VARCHAR));
        }
        try (Connection c = connect("NUMERICANDDECIMALASDOUBLE=1&SQLSUPPORTEDCONVERSIONS=0&autocommit=false"
                                    + "&ENABLE_BACKSLASH_ESCAPES=on&ENABLE_QUOTED_IDENTIFIERS=on")) {
            assertEquals(Types.DOUBLE, typeOf(c, "SELECT 1.5::numeric"));
            assertFalse(c.getMetaData().supportsConvert(Types.INTEGER, Types.VARCHAR));
            assertFalse(c.getAutoCommit());
            assertEquals("", c.getMetaData().getIdentifierQuoteString());
        }
        assertTrue(failure("NUMERICASDECIMAL=1&NUMERICANDDECIMALASDOUBLE=1").getMessage().startsWith("NUMERICASDECIMAL and"));
        assertEquals("Data type mismatch.", failure("MAXLENCHAR=abc&autocommit=false").getMessage());
    }

    @Test
    public void nativeSql() throws Exception {
        try (Connection c = connect("")) {
            String sql = c.nativeSQL("SELECT {fn ucase('a')} AS u, {d '2020-01-02'} AS d, {ts '2020-01-02 03:04:05'} AS ts");
            assertEquals("SELECT upper('a') AS u, DATE '2020-01-02' AS d, TIMESTAMP '2020-01-02 03:04:05' AS ts", sql);
            assertEquals(List.of("A"), column(c.createStatement().executeQuery(sql), "u"));
        }
    }

    @Test
    public void cancel() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            new Thread(() -> {
                try {
                    Thread.sleep(300);
                    s.cancel();
                } catch (Exception e) {
                    // the query then runs to its end and the test fails on time
                }
            }).start();
            long start = System.nanoTime();
            try {
                s.executeQuery("SELECT pg_sleep(2)");
                fail();
            } catch (SQLException e) {
                assertTrue((System.nanoTime() - start) / 1000000 < 1500);
            }
            assertEquals(List.of("1"), column(s.executeQuery("SELECT 1 AS one"), "one"));
        }
    }
}
