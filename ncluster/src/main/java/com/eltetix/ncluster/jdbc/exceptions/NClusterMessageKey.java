package com.eltetix.ncluster.jdbc.exceptions;

/**
 * Keys of the nCluster driver's messages. Their texts are in NClusterMessages.properties next to
 * this class; NClusterException looks them up by name.
 */
public enum NClusterMessageKey {
    AD_CONNECT_FAILED,
    AD_CONV_ERROR,
    AD_DATA_ERROR,
    AD_INVALID_COLUMN_INDEX,
    AD_INVALID_ROW_HEADER,
    AD_NULL_PARAMETER,
    AD_NUMBER_ICDOUBLE_ERROR,
    AD_UNKNOWN_DATA_TYPE,
    AD_UNSUPPORTED_METADATA,
    CONN_DEFAULT_PROP_ERR
}
