package com.eltetix.ncluster.jdbc.dataengine;

import com.eltetix.ncluster.jdbc.core.NClusterSettings;

import java.sql.Types;

/**
 * Sizes reported for server types whose row description carries no length, precision or scale.
 */
public final class NClusterTypeUtilities {
    private NClusterTypeUtilities() {
    }

    /** Column size (precision or length) and largest scale of a type. */
    public static class SQLTypeInfo {
        public int columnSize_;
        public int maxScale_;

        SQLTypeInfo(int columnSize, int maxScale) {
            columnSize_ = columnSize;
            maxScale_ = maxScale;
        }
    }

    /**
     * The length of a character or binary column: the fixed length of its OID when it has one,
     * else the MAXLEN... setting of its SQL type.
     */
    public static int getDefaultTypeLength(int oid, int sqlType,
                                           NClusterSettings.ConnectionSettings settings) {
        Integer fixed = settings.lenAdjustTypeMap_.get(oid);
        if (fixed != null) {
            return fixed;
        }
        switch (sqlType) {
            case Types.CHAR:
                return settings.maxLengthChar_;
            case Types.LONGVARCHAR:
                return settings.maxLengthLongVarChar_;
            case Types.BINARY:
                return settings.maxLengthBinary_;
            case Types.VARBINARY:
                return settings.maxLengthVarBinary_;
            case Types.LONGVARBINARY:
                return settings.maxLengthLongVarBinary_;
            default:
                return settings.maxLengthVarChar_;
        }
    }

    /** Size and largest scale of a number, date or time type. */
    public static SQLTypeInfo getTypeInfo(int oid, int sqlType,
                                          NClusterSettings.ConnectionSettings settings) {
        switch (sqlType) {
            case Types.SMALLINT:
                return new SQLTypeInfo(5, 0);
            case Types.INTEGER:
                return new SQLTypeInfo(10, 0);
            case Types.BIGINT:
                return new SQLTypeInfo(19, 0);
            case Types.NUMERIC:
            case Types.DECIMAL:
                return new SQLTypeInfo(28, 6);
            case Types.DATE:
                return new SQLTypeInfo(10, 0);
            case Types.TIME:
                return new SQLTypeInfo(oid == PSDecoder.PSDECODER_TIMETZ_OID ? 21 : 15, 6);
            case Types.TIMESTAMP:
                return new SQLTypeInfo(oid == PSDecoder.PSDECODER_TIMESTAMPTZ_OID ? 32 : 26, 6);
            default:
                NClusterSettings.TypeInfo type = settings.typeMap_.get(oid);
                return new SQLTypeInfo(type == null ? 0 : Math.max(type.dataLength_, 0), 0);
        }
    }
}
