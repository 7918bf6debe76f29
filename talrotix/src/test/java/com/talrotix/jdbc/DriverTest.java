/*
 * Exercises the driver end to end against a live server at a fixed local address, with user and
 * password from PGTEST_USER and PGTEST_PASSWORD or defaulting to "tester". The tests cover
 * connecting and refusing bad URLs or credentials, using Driver as a DataSource and
 * ConnectionPoolDataSource, typed reads including NULLs, routing primary-key equality queries
 * through key lookup, column metadata, and building Blob and Clob values and binding them. Each
 * test drops and recreates its own table, so tests do not depend on each other's data. connect is
 * also used by other test classes that need a live connection.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrotix.jdbc.core.KiBlob;
import com.talrotix.jdbc.core.KiClob;
import com.talrotix.jdbc.core.Version;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

import org.junit.Test;

/** The Talrotix driver, run against PostgreSQL through the MidaDex stand-in. */
public class DriverTest {
    static final String USER = System.getenv().getOrDefault("PGTEST_USER", "tester");
    static final String PASSWORD = System.getenv().getOrDefault("PGTEST_PASSWORD", "tester");
    /**
     * Credentials sit in the URL itself as UID and PWD, separated by semicolons, so DriverManager
     * needs no separate user or password.
     */
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191;UID=" + USER + ";PWD=" + PASSWORD;

    /**
     * extra is appended verbatim and must start with a semicolon, e.g. ";UseKeyLookup=1".
     */
    public static Connection connect(String extra) throws SQLException {
        return DriverManager.getConnection(URL + extra);
    }

    /**
     * Returns the message of the SQLException raised on connecting; if the connection succeeds it
     * is closed and fail throws an AssertionError, which this catch does not intercept.
     */
    private static String failure(String url) {
        try {
            DriverManager.getConnection(url).close();
            fail("connected with " + url);
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    @Test
    public void connectsAndRefuses() throws Exception {
        try (Connection c = connect("")) {
            assertEquals(Version.versionString, c.getMetaData().getDriverVersion());
            assertEquals(USER, c.getMetaData().getUserName());
        }
        // Each refusal is checked by a phrase in its message: a wrong password, a URL with no URL
        // key, a scheme other than http or https, and a URL key with no equals sign or value.
        assertTrue(failure(URL.replace("PWD=" + PASSWORD, "PWD=wrong")).contains("password authentication failed"));
        assertTrue(failure("jdbc:talrotix:UID=" + USER + ";PWD=" + PASSWORD).contains("URL"));
        assertTrue(failure(URL.replace("http://", "ftp://")).contains("http(s)://host:port"));
        assertTrue(failure("jdbc:talrotix:URL").contains("Invalid connection URL"));
    }

    @Test
    public void servesAsDataSource() throws Exception {
        // Driver is created directly to act as a DataSource rather than going through
        // DriverManager; URL, user and password are stored on it.
        Driver driver = new Driver();
        driver.setURL("jdbc:talrotix:URL=http://127.0.0.1:9191");
        // The user is set through java.beans introspection, which succeeds only if Driver has a
        // getUser and setUser pair under bean naming rules.
        new java.beans.PropertyDescriptor("user", Driver.class).getWriteMethod().invoke(driver, USER);
        driver.setPassword(PASSWORD);
        // Covers the three ways to get a connection: stored credentials, explicit credentials and
        // a pooled connection's handle; each must run a query that returns a row.
        try (Connection c = driver.getConnection(); Connection d = driver.getConnection(USER, PASSWORD);
            Connection p = driver.getPooledConnection().getConnection()) {
            for (Connection each : new Connection[] {c, d, p}) {
                assertTrue(each.createStatement().executeQuery("SELECT 1").next());
            }
        }
        // An explicit wrong password must fail even though correct credentials are stored.
        try {
            driver.getConnection(USER, "wrong");
            fail();
        } catch (SQLException expected) {
        }
        // After the stored user and password are set to bad values, a pooled connection with
        // explicit credentials must still log in as USER, so the explicit pair wins.
        driver.setUer("nobody");
        driver.setPassword("wrong");
        try (Connection p = driver.getPooledConnection(USER, PASSWORD).getConnection()) {
            assertEquals(USER, p.getMetaData().getUserName());
        }
        // Login timeout and log writer are only checked as round-trip properties; no connection
        // uses them here.
        driver.setLoginTimeout(7);
        assertEquals(7, driver.getLoginTimeout());
        PrintWriter log = new PrintWriter(new StringWriter());
        driver.setLogWriter(log);
        assertSame(log, driver.getLogWriter());
        // unwrap to ConnectionPoolDataSource returns the same object, and Connection is not among
        // the wrapped interfaces.
        assertTrue(driver.isWrapperFor(DataSource.class));
        assertSame(driver, driver.unwrap(ConnectionPoolDataSource.class));
        assertFalse(driver.isWrapperFor(Connection.class));
    }

    @Test
    public void runsStatements() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS ki_statements");
            // One column per checked type, so column 2 is the bigint and column 6 the timestamp.
            s.execute("CREATE TABLE ki_statements (i int, l bigint, d double precision, s varchar(10), b boolean, ts timestamp)");
            // 9000000000 is beyond the int range, so reading it with getLong checks that bigint
            // values are not cut short.
            assertEquals(1, s.executeUpdate("INSERT INTO ki_statements VALUES (1, 9000000000, 2.5, 'abc', true, '2024-01-02 03:04:05.678')"));
            try (PreparedStatement p = c.prepareStatement("INSERT INTO ki_statements (i, s) VALUES (?, ?)")) {
                p.setInt(1, 2);
                // The second row leaves l, d, b and ts unset as well, so they read as NULL.
                p.setNull(2, Types.VARCHAR);
                assertEquals(1, p.executeUpdate());
            }
            try (PreparedStatement p = c.prepareStatement("SELECT * FROM ki_statements WHERE i >= ? ORDER BY i")) {
                p.setInt(1, 1);
                ResultSet rs = p.executeQuery();
                ResultSetMetaData md = rs.getMetaData();
                assertEquals(6, md.getColumnCount());
                assertEquals("l", md.getColumnName(2));
                assertEquals(Types.BIGINT, md.getColumnType(2));
                assertEquals(Types.TIMESTAMP, md.getColumnType(6));
                assertTrue(rs.next());
                assertEquals(1, rs.getInt("i"));
                assertEquals(9000000000L, rs.getLong(2));
                assertEquals(2.5, rs.getDouble(3), 0);
                assertEquals("abc", rs.getString(4));
                assertTrue(rs.getBoolean(5));
                // The returned instant is read at UTC offset, so the check passes only if the
                // driver gives the stored wall-clock value as a UTC instant, whatever the JVM's
                // default zone.
                assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.678").toLocalDateTime(),
                    rs.getTimestamp(6).toInstant().atZone(java.time.ZoneOffset.UTC).toLocalDateTime());
                assertTrue(rs.next());
                assertNull(rs.getString(4));
                assertTrue(rs.wasNull());
                // A NULL bigint reads as 0 from getLong; only wasNull tells it apart from a stored
                // zero.
                assertEquals(0, rs.getLong(2));
                assertTrue(rs.wasNull());
                assertFalse(rs.next());
            }
            try {
                s.executeQuery("SELECT nosuch FROM ki_statements");
                fail();
            } catch (SQLException e) {
                // The server's error must name the unknown column.
                assertTrue(e.getMessage().contains("nosuch"));
            }
        }
    }

    /** Collects the classes that write to the connection's log while a query runs. */
    private static List<String> loggingClasses(Connection c, String sql, Object param) throws SQLException {
        List<String> classes = new ArrayList<>();
        // Records come from the logger named for KiConnection at FINE; each captured entry is the
        // source class of one record, so the caller learns which classes took part in the query.
        Logger log = Logger.getLogger("com.talrotix.jdbc.core.KiConnection");
        Handler h = new Handler() {
            @Override public void publish(LogRecord r) { classes.add(r.getSourceClassName()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        log.setLevel(Level.FINE);
        log.addHandler(h);
        try (PreparedStatement p = c.prepareStatement(sql)) {
            if (param != null) {
                p.setObject(1, param);
            }
            ResultSet rs = p.executeQuery();
            // The query must return exactly one row whose name is "two"; every caller selects the
            // row with id 2.
            assertTrue(rs.next());
            assertEquals("two", rs.getString("name"));
            assertFalse(rs.next());
            // The statement's first warning message, or "" when there is none, goes after the
            // class names, so callers search one list for both.
            classes.add(p.getWarnings() == null ? "" : p.getWarnings().getMessage());
        } finally {
            // Removing the handler in finally stops later queries from adding to a list already
            // returned.
            log.removeHandler(h);
        }
        return classes;
    }

    @Test
    public void looksUpByKey() throws Exception {
        // UseKeyLookup=1 turns on the key-lookup path for this connection.
        try (Connection c = connect(";UseKeyLookup=1"); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS ki_key_lookup");
            s.execute("CREATE TABLE ki_key_lookup (id int PRIMARY KEY, name varchar(10))");
            s.execute("INSERT INTO ki_key_lookup VALUES (1, 'one'), (2, 'two')");
            String retriever = "com.talrotix.jdbc.dataengine.KiRecordRetriever";
            // A literal and a bound parameter on the primary key both go through
            // KiRecordRetriever, seen as a log record whose source is that class.
            assertTrue(loggingClasses(c, "SELECT * FROM ki_key_lookup WHERE id = 2", null).contains(retriever));
            assertTrue(loggingClasses(c, "SELECT * FROM ki_key_lookup WHERE id = ?", 2).contains(retriever));
            // Filtering on a non-key column must skip key lookup and leave a warning naming the
            // column.
            List<String> plain = loggingClasses(c, "SELECT * FROM ki_key_lookup WHERE name = 'two'", null);
            assertFalse(plain.contains(retriever));
            assertTrue(plain.stream().anyMatch(w -> w.startsWith("Could not use key-lookup due to column \"name\"")));
        }
    }

    @Test
    public void listsColumns() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS ki_columns");
            s.execute("CREATE TABLE ki_columns (id bigint NOT NULL, label text)");
            DatabaseMetaData md = c.getMetaData();
            // The pattern "%" matches every column, and rows come back in ordinal order.
            ResultSet rs = md.getColumns(null, null, "ki_columns", "%");
            assertTrue(rs.next());
            assertEquals("id", rs.getString("COLUMN_NAME"));
            assertEquals(Types.BIGINT, rs.getInt("DATA_TYPE"));
            assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
            assertTrue(rs.next());
            // Columns 4 and 5 of a getColumns result are COLUMN_NAME and DATA_TYPE under JDBC, so
            // access by index and by label are both checked; text is reported as VARCHAR.
            assertEquals("label", rs.getString(4));
            assertEquals(Types.VARCHAR, rs.getInt(5));
            assertEquals(2, rs.getInt("ORDINAL_POSITION"));
            assertFalse(rs.next());
            // A pattern that matches no column gives an empty result, not an error.
            assertFalse(md.getColumns(null, null, "ki_columns", "x%").next());
        }
    }

    @Test
    public void bindsBlobsAndClobs() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            s.execute("DROP TABLE IF EXISTS ki_lobs");
            s.execute("CREATE TABLE ki_lobs (b bytea, t text)");
            Blob blob = c.createBlob();
            Clob clob = c.createClob();
            assertTrue(blob instanceof KiBlob && clob instanceof KiClob);
            // Positions are 1-based, so writing at 4 right after three bytes appends and the
            // length becomes 4; byte 255 reads back as -1 because Java bytes are signed.
            blob.setBytes(1, new byte[] {1, 2, 3});
            blob.setBytes(4, new byte[] {(byte) 255});
            clob.setString(1, "hello");
            // The stream starts at position 6, just past the five characters of "hello", so "
            // world" is appended.
            try (java.io.Writer w = clob.setCharacterStream(6)) {
                w.write(" world");
            }
            assertEquals(4, blob.length());
            assertEquals("[1, 2, 3, -1]", java.util.Arrays.toString(blob.getBytes(1, 4)));
            assertEquals("hello world", clob.getSubString(1, (int) clob.length()));
            Blob streamed = c.createBlob();
            // Bytes written to the stream are visible through getBytes once the stream is closed.
            try (java.io.OutputStream out = streamed.setBinaryStream(1)) {
                out.write(new byte[] {4, 5});
            }
            assertEquals("[4, 5]", java.util.Arrays.toString(streamed.getBytes(1, 2)));
            Clob ascii = c.createClob();
            try (java.io.OutputStream out = ascii.setAsciiStream(1)) {
                out.write("abc".getBytes("US-ASCII"));
            }
            assertEquals("abc", ascii.getSubString(1, 3));
            try (PreparedStatement p = c.prepareStatement("INSERT INTO ki_lobs VALUES (?, ?)")) {
                // The Blob is bound with setBlob and the Clob with setObject, so both binding
                // routes are covered; the select confirms bytea and text round-trip.
                p.setBlob(1, blob);
                p.setObject(2, clob);
                assertEquals(1, p.executeUpdate());
            }
            ResultSet rs = s.executeQuery("SELECT b, t FROM ki_lobs");
            assertTrue(rs.next());
            assertEquals("[1, 2, 3, -1]", java.util.Arrays.toString(rs.getBytes(1)));
            assertEquals("hello world", rs.getString(2));
        }
    }
}
