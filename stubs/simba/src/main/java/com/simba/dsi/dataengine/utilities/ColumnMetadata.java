// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

import com.simba.dsi.exceptions.NumericOverflowException;

/** What the JDBC layer reports of one result column. */
public class ColumnMetadata {
    private final TypeMetadata typeMetadata;
    private String name;
    private String label;
    private String tableName = "";
    private String schemaName = "";
    private String catalogName = "";
    private long columnLength;
    private boolean caseSensitive;
    private Nullable nullable = Nullable.UNKNOWN;
    private Updatable updatable = Updatable.READ_ONLY;

    public ColumnMetadata(TypeMetadata typeMetadata) {
        this.typeMetadata = typeMetadata;
    }

    public TypeMetadata getTypeMetadata() { return typeMetadata; }
    public String getName() { return name; }
    public void setName(String n) { name = n; }
    public String getLabel() { return label == null ? name : label; }
    public void setLabel(String l) { label = l; }
    public String getTableName() { return tableName; }
    public void setTableName(String t) { tableName = t; }
    public String getSchemaName() { return schemaName; }
    public void setSchemaName(String s) { schemaName = s; }
    public String getCatalogName() { return catalogName; }
    public void setCatalogName(String c) { catalogName = c; }
    public long getColumnLength() { return columnLength; }
    public boolean isCaseSensitive() { return caseSensitive; }
    public void setCaseSensitive(boolean c) { caseSensitive = c; }
    public Nullable getNullable() { return nullable; }
    public void setNullable(Nullable n) { nullable = n; }
    public Updatable getUpdatable() { return updatable; }
    public void setUpdatable(Updatable u) { updatable = u; }

    /** Lengths past Integer.MAX_VALUE cannot be reported through JDBC. */
    public void setColumnLength(long length) throws NumericOverflowException {
        if (length > Integer.MAX_VALUE) {
            throw new NumericOverflowException("Column length too large: " + length);
        }
        columnLength = length;
    }
}
