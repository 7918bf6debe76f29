/*
 * Runs SQL from the command line: run parses the options, builds a JDBC URL, connects through
 * DriverManager and passes each statement to runStatement, taking statements from the -e text or
 * from input read line by line. split cuts text into statements at semicolons outside quotes, and
 * runStatement prints a result set as an aligned table, or else an update count or an error
 * message. The static optTZ is set by -tz and stays set for the whole JVM, so callers that run
 * several sessions in one process must reset it.
 */
package com.talrotix;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Command-line SQL tool over the Talrotix driver.
 *
 * kisql -url URL -u USER -p PASSWORD [-tz ZONE] [-isql] [-e "SQL;..."]
 *
 * URL is the MidaDex server's http(s)://host:port, or a whole jdbc:talrotix: URL. Without -e the
 * statements, each ended by a semicolon, are read from standard input.
 */
public class kisql {

    /** Time zone that timestamps are printed in. */
    static TimeZone optTZ = TimeZone.getDefault();

    /**
     * Exits only on a nonzero code, so a clean run simply returns from main.
     */
    public static void main(String[] args) throws Exception {
        int rc = run(args, System.in, System.out, System.err);
        if (rc != 0) {
            System.exit(rc);
        }
    }

    /**
     * Returns 2 for a usage error or a missing -url, 1 when the connection fails, and 0 otherwise;
     * errors from single statements are printed and do not change the code. The streams are
     * parameters, so a caller can feed input and capture output without a console.
     */
    static int run(String[] args, InputStream in, PrintStream out, PrintStream err) throws Exception {
        String url = null, user = null, password = null, sql = null;
        boolean isqlMode = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
            // Each value option takes the next argument by pre-incrementing i, so "-u USER" sets
            // user and the loop resumes after USER.
            case "-url": url = args[++i]; break;
            case "-u": user = args[++i]; break;
            case "-p": password = args[++i]; break;
            case "-tz": optTZ = TimeZone.getTimeZone(args[++i]); break;
            case "-isql": isqlMode = true; break;
            case "-e": sql = args[++i]; break;
            // Any unrecognised argument stops parsing and prints the usage text.
            default:
                err.println("usage: kisql -url URL -u USER -p PASSWORD [-tz ZONE] [-isql] [-e \"SQL;...\"]");
                return 2;
            }
        }
        if (url == null) {
            err.println("kisql: -url is required");
            return 2;
        }
        String jdbcUrl = url.startsWith("jdbc:") ? url : "jdbc:talrotix:URL=" + url;
        Connection connection;
        try {
            connection = DriverManager.getConnection(jdbcUrl, user, password);
        } catch (SQLException e) {
            err.println("kisql: cannot connect: " + e.getMessage());
            return 1;
        }
        // Both resources are closed on every exit path, including the early return after -e.
        try (Connection c = connection; Statement statement = c.createStatement()) {
            // With -e, standard input is never read.
            if (sql != null) {
                for (String one : split(sql)) {
                    runStatement(statement, one, isqlMode, out);
                }
                return 0;
            }
            // Prompts appear only for an interactive console reading System.in, so piped input and
            // captured test streams get no prompt text.
            boolean prompt = System.console() != null && in == System.in;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder pending = new StringBuilder();
            String line;
            while (true) {
                if (prompt) {
                    // The continuation prompt shows while earlier lines still wait for their
                    // semicolon.
                    out.print(pending.length() == 0 ? "kisql> " : "    -> ");
                    out.flush();
                }
                if ((line = reader.readLine()) == null) {
                    break;
                }
                pending.append(line).append('\n');
                // A statement may span lines; text builds up until a line ends in a semicolon, and
                // then everything pending is split, so one line holding "a; b;" runs both.
                if (line.trim().endsWith(";")) {
                    for (String one : split(pending.toString())) {
                        runStatement(statement, one, isqlMode, out);
                    }
                    pending.setLength(0);
                }
            }
            // Text left after the last semicolon at end of input still runs, so a final statement
            // with no terminator is not lost; split drops it if blank.
            for (String one : split(pending.toString())) {
                runStatement(statement, one, isqlMode, out);
            }
        }
        return 0;
    }

    /** Splits text into statements at semicolons outside quotes. */
    static List<String> split(String text) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // quote holds the open quote character, or 0 outside quotes.
        char quote = 0;
        for (char c : text.toCharArray()) {
            if (quote != 0) {
                // Only the same character closes the quote, so a double quote inside single quotes
                // is plain text; a doubled '' closes and at once reopens, keeping 'O''Brien' as
                // one string.
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ';') {
                statements.add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        statements.add(current.toString());
        // Blank pieces are dropped: "a;'x;y';;" yields "a", "'x;y'", "" and "", and only the first
        // two are kept.
        statements.removeIf(s -> s.trim().isEmpty());
        return statements;
    }

    /** Runs one statement and prints its rows or update count, or its error. */
    static void runStatement(Statement statement, String sql, boolean isqlMode, PrintStream out) throws Exception {
        try {
            // A false result means an update count, printed as "N row(s) affected".
            if (!statement.execute(sql.trim())) {
                out.println(statement.getUpdateCount() + " row(s) affected");
                return;
            }
            // myResultSet, built with isqlMode, supplies the column names, cell strings and printf
            // flags used below.
            myResultSet rs = new myResultSet(statement.getResultSet(), isqlMode);
            int n = rs.getColumnCount();
            List<String[]> rows = new ArrayList<>();
            String[] header = new String[n];
            int[] width = new int[n];
            // JDBC columns are 1-based while the arrays are 0-based, hence i - 1; each width
            // starts at the header length.
            for (int i = 1; i <= n; i++) {
                header[i - 1] = rs.getColumnName(i);
                width[i - 1] = header[i - 1].length();
            }
            while (rs.next()) {
                String[] row = new String[n];
                for (int i = 1; i <= n; i++) {
                    row[i - 1] = rs.getString(i);
                    // Every row is buffered before printing, because a column's width is the
                    // longest of its header and all its cells.
                    width[i - 1] = Math.max(width[i - 1], row[i - 1].length());
                }
                rows.add(row);
            }
            // The header goes in front only after the widths are known, so it is padded like any
            // row.
            rows.add(0, header);
            for (String[] row : rows) {
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= n; i++) {
                    // Flags from colPrintfFlags go before the width; with empty flags and width 5,
                    // "%5s" pads "ab" to "   ab".
                    line.append(i > 1 ? " | " : "")
                        .append(String.format("%" + rs.colPrintfFlags(i) + width[i - 1] + "s", row[i - 1]));
                }
                // Trailing whitespace is stripped, so a padded last column or empty cell leaves no
                // spaces at line end.
                out.println(line.toString().replaceAll("\\s+$", ""));
            }
            rs.close();
        } catch (SQLException e) {
            // SQL errors go to out and the caller moves on to the next statement; other exceptions
            // propagate out of run.
            out.println(e.getMessage());
        }
    }
}
