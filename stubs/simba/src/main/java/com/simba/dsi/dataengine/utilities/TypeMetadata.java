// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

/** The SQL type of a column or parameter, with its name, precision and scale. */
public class TypeMetadata {
    private final int type;
    private String typeName;
    private short precision;
    private short scale;
    private long intervalPrecision;
    private boolean signed;

    private TypeMetadata(int type) {
        this.type = type;
        this.signed = TypeUtilities.isExactNumericType(type) || TypeUtilities.isApproximateNumericType(type);
    }

    public static TypeMetadata createTypeMetadata(int sqlType) {
        return new TypeMetadata(sqlType);
    }

    public int getType() { return type; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String name) { typeName = name; }
    public short getPrecision() { return precision; }
    public void setPrecision(short p) { precision = p; }
    public short getScale() { return scale; }
    public void setScale(short s) { scale = s; }
    public long getIntervalPrecision() { return intervalPrecision; }
    public void setIntervalPrecision(long p) { intervalPrecision = p; }
    public boolean isSigned() { return signed; }
}
