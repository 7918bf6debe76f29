package com.eltetix.ncluster.jdbc.dataengine;

import org.postgresql.core.Parser;

import java.sql.SQLException;

/**
 * Turns JDBC escapes ({fn ...}, {d ...}, {t ...}, {ts ...}, {escape ...}, {oj ...}) into the
 * server's SQL, through the PostgreSQL driver's escape processing.
 */
public final class NativeSqlParser {
    private NativeSqlParser() {
    }

    /**
     * Appends the native form of sql from index i on to newsql.
     *
     * @param stopOnComma callers pass false: the whole rest of sql is processed
     * @param stdStrings whether backslashes in string literals are plain characters
     * @return the index after the processed text, the length of sql
     */
    public static int parseSql(String sql, int i, StringBuffer newsql, boolean stopOnComma,
                               boolean stdStrings) throws SQLException {
        newsql.append(Parser.replaceProcessing(sql.substring(i), true, stdStrings));
        return sql.length();
    }
}
