// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

import com.simba.dsi.exceptions.IncorrectTypeException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * One value with its java.sql.Types code. The JDBC layer sets the type it wants before asking a
 * result set for data; the result set stores the value with the setter of its type.
 */
public class DataWrapper {
    private int type = Types.NULL;
    private Object value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        this.value = null;
    }

    public boolean isNull() {
        return value == null;
    }

    public Object getObject() {
        return value;
    }

    private void set(int t, Object v) {
        type = t;
        value = v;
    }

    public void setNull(int t) { set(t, null); }
    public void setChar(String v) { set(Types.CHAR, v); }
    public void setVarChar(String v) { set(Types.VARCHAR, v); }
    public void setLongVarChar(String v) { set(Types.LONGVARCHAR, v); }
    public void setBit(boolean v) { set(Types.BIT, v); }
    public void setBoolean(boolean v) { set(Types.BOOLEAN, v); }
    public void setSmallInt(int v) { set(Types.SMALLINT, v); }
    public void setInteger(long v) { set(Types.INTEGER, v); }
    public void setBigInt(long v) { set(Types.BIGINT, v); }
    public void setFloat(double v) { set(Types.FLOAT, v); }
    public void setReal(float v) { set(Types.REAL, v); }
    public void setDouble(double v) { set(Types.DOUBLE, v); }
    public void setNumeric(BigDecimal v) { set(Types.NUMERIC, v); }
    public void setDecimal(BigDecimal v) { set(Types.DECIMAL, v); }
    public void setBinary(byte[] v) { set(Types.BINARY, v); }
    public void setVarBinary(byte[] v) { set(Types.VARBINARY, v); }
    public void setLongVarBinary(byte[] v) { set(Types.LONGVARBINARY, v); }
    public void setDate(Date v) { set(Types.DATE, v); }
    public void setTime(Time v) { set(Types.TIME, v); }
    public void setTimestamp(Timestamp v) { set(Types.TIMESTAMP, v); }

    public String getChar() {
        return value == null ? null : value.toString();
    }

    public String getVarChar() throws IncorrectTypeException {
        if (value != null && !(value instanceof String)) {
            throw new IncorrectTypeException("Not a character value: " + value.getClass().getSimpleName());
        }
        return (String) value;
    }
}
