package com.eltetix.ncluster.jdbc.dataengine;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads the server's text form of dates, times and timestamps (with or without a time zone) in the
 * given calendar's zone, or the default zone when it is null. The PostgreSQL driver's parser does
 * the work.
 */
public final class TimestampUtils {
    private static final org.postgresql.jdbc.TimestampUtils PARSER =
        new org.postgresql.jdbc.TimestampUtils(false, TimeZone::getDefault);

    private TimestampUtils() {
    }

    public static Date toDate(Calendar cal, String s) throws SQLException {
        return PARSER.toDate(cal, s);
    }

    public static Time toTime(Calendar cal, String s) throws SQLException {
        return PARSER.toTime(cal, s);
    }

    public static Timestamp toTimestamp(Calendar cal, String s) throws SQLException {
        return PARSER.toTimestamp(cal, s);
    }
}
