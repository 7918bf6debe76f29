// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.utilities;

import com.simba.dsi.exceptions.IncorrectTypeException;
import com.simba.dsi.exceptions.NumericOverflowException;

/**
 * A typed property or setting value. Types: 0 string, 2 char, 6 int, 7 long. An int variant may
 * be handed a long; it is narrowed when read.
 */
public class Variant {
    public static final int TYPE_STRING = 0;
    public static final int TYPE_CHAR = 2;
    public static final int TYPE_INT = 6;
    public static final int TYPE_LONG = 7;

    private final int type;
    private final Object value;

    public Variant(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    public long getLong() throws IncorrectTypeException {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return (Character) value;
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new IncorrectTypeException("Not a number: " + value);
        }
    }

    public int getInt() throws IncorrectTypeException, NumericOverflowException {
        long v = getLong();
        if (v != (int) v) {
            throw new NumericOverflowException("Value out of int range: " + v);
        }
        return (int) v;
    }

    @Override
    public String toString() {
        return getString();
    }
}
