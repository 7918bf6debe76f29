/*
 * Drives kisql.run in-process with scripted input, capturing standard output and standard error,
 * and compares the printed tables with exact expected text. session adds the server address and
 * credentials in front of any extra options and requires a zero return code. Because -tz changes
 * the static optTZ, resetZone restores the default after each test so a zone does not leak into
 * the next test.
 */
package com.talrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** kisql sessions as a user runs them, against PostgreSQL through the MidaDex stand-in. */
public class kisqlTest {
    private static final String USER = System.getenv().getOrDefault("PGTEST_USER", "tester");
    private static final String PASSWORD = System.getenv().getOrDefault("PGTEST_PASSWORD", "tester");
    /**
     * err is shared by every run within a test and is read only by reportsErrorsAndGoesOn.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @After
    public void resetZone() {
        kisql.optTZ = TimeZone.getDefault();
    }

    private String session(String input, String... options) throws Exception {
        String[] args = new String[options.length + 6];
        // The first six arguments are fixed, and the extra options follow them.
        System.arraycopy(new String[] {"-url", "http://127.0.0.1:9191", "-u", USER, "-p", PASSWORD}, 0, args, 0, 6);
        System.arraycopy(options, 0, args, 6, options.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int rc = kisql.run(args, new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
            new PrintStream(out, true, "UTF-8"), new PrintStream(err, true, "UTF-8"));
        assertEquals(0, rc);
        return out.toString("UTF-8");
    }

    /**
     * Three statements, so a session running SETUP prints three update counts: 0 for DROP, 0 for
     * CREATE and 2 for the insert.
     */
    private static final String SETUP = "DROP TABLE IF EXISTS ki_kisql;\n"
        + "CREATE TABLE ki_kisql (id int, d double precision, n numeric(8,2), ts timestamp, b boolean, s varchar(8));\n"
        + "INSERT INTO ki_kisql VALUES (1, 2.5, 0.5, '2024-01-02 03:04:05', true, 'ab'),\n"
        + "  (2, NULL, NULL, NULL, NULL, NULL);\n";

    @Test
    public void printsRowsInBothModes() throws Exception {
        String plain = session(SETUP + "SELECT * FROM ki_kisql ORDER BY id;", "-tz", "UTC");
        assertEquals("0 row(s) affected\n0 row(s) affected\n2 row(s) affected\n"
            + "id |                  d |      n |                      ts |     b | s\n"
            + " 1 | 2.5                | 0.5000 | 2024-01-02 03:04:05.000 | true  | ab\n"
            + " 2 |                    |        |                         |       |\n", plain);
        // The query has no semicolon and runs only through the end-of-input path; isql mode prints
        // the numeric as .5000, the boolean as 1 and the timestamp without milliseconds.
        String isql = session("SELECT * FROM ki_kisql ORDER BY id", "-tz", "UTC", "-isql");
        assertEquals("id |   d |     n |                  ts | b | s\n"
            + " 1 | 2.5 | .5000 | 2024-01-02 03:04:05 | 1 | ab\n"
            + " 2 |     |       |                     |   |\n", isql);
    }

    @Test
    public void printsTimestampsInTheChosenZone() throws Exception {
        session(SETUP);
        // The stored 03:04:05 prints as 12:04:05 in Asia/Tokyo, nine hours ahead of UTC, so
        // timestamps follow the -tz zone.
        assertTrue(session("", "-tz", "Asia/Tokyo", "-e", "SELECT ts FROM ki_kisql WHERE id = 1")
            .contains("2024-01-02 12:04:05.000"));
        // DATE and TIME values are not shifted by the zone.
        assertEquals("         d |            t\n2024-03-05 | 10:20:30.000\n",
            session("", "-tz", "Asia/Tokyo", "-e", "SELECT DATE '2024-03-05' AS d, TIME '10:20:30' AS t"));
    }

    @Test
    public void printsTinyDoubles() throws Exception {
        // A very small double must keep its digits in exponent form rather than print as zero.
        assertTrue(session("SELECT 1.2345678901e-100::float8 AS x;").contains("1.2345678901e-100"));
    }

    @Test
    public void reportsErrorsAndGoesOn() throws Exception {
        // The misspelled statement's error goes to standard output and the next statement still
        // runs; 42 is right-aligned under the six-character header "answer".
        String out = session("SELEC 1;\nSELECT 41 + 1 AS answer;\n");
        assertTrue(out.startsWith("ERROR: syntax error at or near \"SELEC\""));
        assertTrue(out.endsWith("answer\n    42\n"));
        // With -e, System.in is never read; the wrong password makes run return 1 and report on
        // the error stream.
        int rc = kisql.run(new String[] {"-url", "http://127.0.0.1:9191", "-u", USER, "-p", "wrong", "-e", "SELECT 1"},
            System.in, System.out, new PrintStream(err, true, "UTF-8"));
        assertEquals(1, rc);
        assertTrue(err.toString("UTF-8").contains("password authentication failed"));
    }
}
