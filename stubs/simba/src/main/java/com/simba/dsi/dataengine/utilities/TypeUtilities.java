// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

import java.sql.Types;

/** Classifies java.sql.Types codes. */
public final class TypeUtilities {
    private TypeUtilities() {
    }

    public static boolean isDateTimeType(int t) {
        return t == Types.DATE || t == Types.TIME || t == Types.TIMESTAMP
            || t == Types.TIME_WITH_TIMEZONE || t == Types.TIMESTAMP_WITH_TIMEZONE;
    }

    public static boolean isCharacterOrBinaryType(int t) {
        switch (t) {
        case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
        case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
        case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
            return true;
        default:
            return false;
        }
    }

    public static boolean isExactNumericType(int t) {
        return t == Types.NUMERIC || t == Types.DECIMAL || t == Types.TINYINT || t == Types.SMALLINT
            || t == Types.INTEGER || t == Types.BIGINT;
    }

    public static boolean isApproximateNumericType(int t) {
        return t == Types.REAL || t == Types.FLOAT || t == Types.DOUBLE;
    }
}
