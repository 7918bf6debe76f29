// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

/**
 * The DatabaseMetaData catalog calls that reach a data engine. The restrictions handed with each
 * are the call's arguments, in order.
 */
public enum MetadataSourceID {
    CATALOGS, SCHEMAS, TABLES, TABLE_TYPES, COLUMNS, PRIMARY_KEYS, INDEX_INFO, TABLE_PRIVILEGES,
    COLUMN_PRIVILEGES, PROCEDURES, PROCEDURE_COLUMNS, TYPE_INFO
}
