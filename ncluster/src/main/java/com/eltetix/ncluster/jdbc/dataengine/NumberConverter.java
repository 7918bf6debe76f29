package com.eltetix.ncluster.jdbc.dataengine;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Parses the text form of numbers the server sends. Text that is not a number throws
 * NumberFormatException.
 */
public final class NumberConverter {
    private NumberConverter() {
    }

    public static short toShort(String s) {
        return Short.parseShort(s.trim());
    }

    public static int toInt(String s) {
        return Integer.parseInt(s.trim());
    }

    public static long toLong(String s) {
        return Long.parseLong(s.trim());
    }

    /** Accepts "NaN", "Infinity" and "-Infinity" as the server writes them. */
    public static float toFloat(String s) {
        return Float.parseFloat(s.trim());
    }

    public static double toDouble(String s) {
        return Double.parseDouble(s.trim());
    }

    /** The value at the given scale (rounded half up), or as written when scale is negative. */
    public static BigDecimal toBigDecimal(String s, int scale) {
        BigDecimal value = new BigDecimal(s.trim());
        return scale < 0 ? value : value.setScale(scale, RoundingMode.HALF_UP);
    }
}
