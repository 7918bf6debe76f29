// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.utilities.conversion;

import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.support.IWarningListener;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Calendar;

/** Converts the value a DataWrapper holds into the Java type a JDBC getter returns. */
public final class TypeConverter {
    private TypeConverter() {
    }

    private static SQLException cannot(Object v, String to) {
        return new SQLException("Cannot convert " + v.getClass().getSimpleName() + " value \"" + v + "\" to " + to, "22018");
    }

    /**
     * Every converter in this stub ignores the warning listener l, so lossy conversions post no
     * warning. For example, toLong silently turns 2.7 into 2.
     */
    public static BigDecimal toBigDecimal(DataWrapper w, IWarningListener l) throws SQLException {
        Object v = w.getObject();
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Double || v instanceof Float) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw cannot(v, "a number");
        }
    }

    public static double toDouble(DataWrapper w, IWarningListener l) throws SQLException {
        Object v = w.getObject();
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            switch (s) {
            case "NaN": return Double.NaN;
            case "Infinity": return Double.POSITIVE_INFINITY;
            case "-Infinity": return Double.NEGATIVE_INFINITY;
            default: break;
            }
        }
        BigDecimal d = toBigDecimal(w, l);
        return d == null ? 0 : d.doubleValue();
    }

    public static float toFloat(DataWrapper w, IWarningListener l) throws SQLException {
        return (float) toDouble(w, l);
    }

    public static long toLong(DataWrapper w, IWarningListener l) throws SQLException {
        Object v = w.getObject();
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        BigDecimal d = toBigDecimal(w, l);
        if (d == null) {
            return 0;
        }
        try {
            return d.setScale(0, java.math.RoundingMode.DOWN).longValueExact();
        } catch (ArithmeticException e) {
            throw new SQLException("Numeric value out of range: " + d, "22003");
        }
    }

    public static int toInt(DataWrapper w, IWarningListener l) throws SQLException {
        long v = toLong(w, l);
        if (v != (int) v) {
            throw new SQLException("Numeric value out of range: " + v, "22003");
        }
        return (int) v;
    }

    public static boolean toBoolean(DataWrapper w, IWarningListener l) throws SQLException {
        Object v = w.getObject();
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            String s = ((String) v).trim().toLowerCase();
            if (s.equals("t") || s.equals("true") || s.equals("y") || s.equals("yes") || s.equals("on")) {
                return true;
            }
            if (s.equals("f") || s.equals("false") || s.equals("n") || s.equals("no") || s.equals("off")) {
                return false;
            }
        }
        return toBigDecimal(w, l).signum() != 0;
    }

    public static String toString(DataWrapper w, IWarningListener l) {
        Object v = w.getObject();
        if (v instanceof byte[]) {
            return new String((byte[]) v, StandardCharsets.UTF_8);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? null : v.toString();
    }

    public static byte[] toBytes(DataWrapper w, IWarningListener l) {
        Object v = w.getObject();
        if (v == null || v instanceof byte[]) {
            return (byte[]) v;
        }
        return v.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Dates and times without a zone are placed in the calendar's zone (the JVM's when null). */
    public static Date toDate(DataWrapper w, Calendar cal, IWarningListener l) throws SQLException {
        Object v = w.getObject();
        if (v == null) {
            return null;
        }
        LocalDate d;
        if (v instanceof Date) {
            d = ((Date) v).toLocalDate();
        } else if (v instanceof Timestamp) {
            d = ((Timestamp) v).toLocalDateTime().toLocalDate();
        } else {
            try {
                d = LocalDate.parse(v.toString().trim().substring(0, 10));
            } catch (RuntimeException e) {
                throw cannot(v, "DATE");
            }
        }
        if (cal == null) {
            return Date.valueOf(d);
        }
        return new Date(d.atStartOfDay(cal.getTimeZone().toZoneId()).toInstant().toEpochMilli());
    }

    public static Time toTime(DataWrapper w, Calendar cal, IWarningListener l) throws SQLException {
        Object v = w.getObject();
        if (v == null) {
            return null;
        }
        LocalTime t;
        if (v instanceof Time) {
            t = ((Time) v).toLocalTime();
        } else if (v instanceof Timestamp) {
            t = ((Timestamp) v).toLocalDateTime().toLocalTime();
        } else {
            try {
                t = LocalTime.parse(v.toString().trim());
            } catch (RuntimeException e) {
                throw cannot(v, "TIME");
            }
        }
        if (cal == null) {
            return Time.valueOf(t);
        }
        return new Time(t.atDate(LocalDate.EPOCH).atZone(cal.getTimeZone().toZoneId()).toInstant().toEpochMilli());
    }

    /** A Timestamp value is an instant and is returned as it is; text is read in the calendar's zone. */
    public static Timestamp toTimestamp(DataWrapper w, Calendar cal, IWarningListener l) throws SQLException {
        Object v = w.getObject();
        if (v == null || v instanceof Timestamp) {
            return (Timestamp) v;
        }
        if (v instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof Long) {
            return new Timestamp((Long) v);
        }
        try {
            Timestamp local = Timestamp.valueOf(v.toString().trim());
            if (cal == null) {
                return local;
            }
            Timestamp ts = new Timestamp(local.toLocalDateTime().atZone(cal.getTimeZone().toZoneId()).toInstant().toEpochMilli());
            ts.setNanos(local.getNanos());
            return ts;
        } catch (IllegalArgumentException e) {
            throw cannot(v, "TIMESTAMP");
        }
    }
}
