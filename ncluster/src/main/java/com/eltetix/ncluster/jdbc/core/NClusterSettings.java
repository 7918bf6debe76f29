package com.eltetix.ncluster.jdbc.core;

import com.eltetix.aster.mule.ConnectionContext;
import com.eltetix.aster.mule.StatementContext;
import com.simba.dsi.core.impl.DSILogger;
import com.simba.support.IWarningListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The settings a connection reads from its connection string and the server, and the per
 * statement settings built on them.
 */
public class NClusterSettings {

    /**
     * Which conversions DatabaseMetaData.supportsConvert reports (setting SQLSUPPORTEDCONVERSIONS,
     * by position): none, all, the nCluster conversions, those between the server's types, or the
     * SDK's own answers unchanged.
     */
    public enum SQLSupportedConversions {
        AllOff,
        AllOn,
        NClusterConversions,
        SupportedTypesOnly,
        DSIDefault
    }

    /** What the connection knows of one server type, by its OID. */
    public static class TypeInfo {
        public String name_;
        public int dataLength_;
        public int sqlType_;
        public boolean isUnknown_;
        public boolean hasTZdata_;
    }

    /** The settings of one connection, shared by its statements. */
    public static class ConnectionSettings {
        public ConnectionContext muleConnectionContext_ = null;
        public DSILogger logger_ = null;
        public IWarningListener warningListener_ = null;

        // Lengths reported for character and binary columns without a declared length
        public int maxLengthChar_ = 254;
        public int maxLengthVarChar_ = 255;
        public int maxLengthLongVarChar_ = 8190;
        public int maxLengthBinary_ = 255;
        public int maxLengthVarBinary_ = 255;
        public int maxLengthLongVarBinary_ = 8190;

        // Rows asked for per fetch until a result set's fetch size says otherwise
        public int muleFetchCount_ = 100;

        // SET SESSION attributes sent once connected, in the order given
        public LinkedHashMap<String, String> setAttributesMap_ = new LinkedHashMap<String, String>();

        public SQLSupportedConversions supportedConversions_ = SQLSupportedConversions.NClusterConversions;
        public boolean numericAsDecimal_ = false;
        public boolean numericAsDouble_ = false;
        public boolean byteaAsVarchar_ = false;

        // Server types by OID, filled by PSDecoder.getTypeMappings
        public HashMap<Integer, TypeInfo> typeMap_ = new HashMap<Integer, TypeInfo>();
        // Fixed column lengths of some types by OID
        public HashMap<Integer, Integer> lenAdjustTypeMap_ = new HashMap<Integer, Integer>();

        // The result set whose rows the server is still holding, if any
        public Object activeResultSet_ = null;
    }

    /** The settings of one statement: its connection's settings and its Mule statement context. */
    public static class StatementSettings {
        public ConnectionSettings connectionSettings_ = null;
        public StatementContext muleStatementContext_ = null;
    }
}
