// Stand-in for the MidaDex client's generic record: values held by column index.
package com.midadex;

import java.util.Arrays;

/**
 * A record holding one value per column of its type.
 */
public class GenericRecord implements Record {

    private final Type m_type;
    private final Object[] m_values;

    public GenericRecord(Type type, Object[] values) {
        m_type = type;
        m_values = values;
    }

    @Override
    public Type getType() {
        return m_type;
    }

    @Override
    public Object get(int index) {
        return m_values[index];
    }

    @Override
    public Object get(String name) {
        int index = m_type.getColumnIndex(name);
        return (index < 0) ? null : m_values[index];
    }

    @Override
    public int size() {
        return m_values.length;
    }

    @Override
    public String toString() {
        return Arrays.toString(m_values);
    }
}
