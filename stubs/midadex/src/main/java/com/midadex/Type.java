// Stand-in for the MidaDex client's record type: a table's column list.
package com.midadex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The columns of a table or of a result.
 */
public class Type {

    private final List<Column> m_columns;

    public Type(List<Column> columns) {
        m_columns = Collections.unmodifiableList(new ArrayList<>(columns));
    }

    public List<Column> getColumns() {
        return m_columns;
    }

    public int getColumnCount() {
        return m_columns.size();
    }

    public Column getColumn(int index) {
        return m_columns.get(index);
    }

    /**
     * Returns the index of the named column, or -1 if there is none.
     */
    public int getColumnIndex(String name) {
        for (int i = 0; i < m_columns.size(); i++) {
            if (m_columns.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One column: its name, its type and its properties (such as "nullable" or "primary_key").
     */
    public static class Column {

        public enum ColumnType {
            BOOLEAN, INT8, INT16, INTEGER, LONG, FLOAT, DOUBLE, DECIMAL, STRING, DATE, TIME, TIMESTAMP, BYTES
        }

        private final String m_name;
        private final ColumnType m_type;
        private final List<String> m_properties;

        public Column(String name, ColumnType type, List<String> properties) {
            m_name = name;
            m_type = type;
            m_properties = Collections.unmodifiableList(new ArrayList<>(properties));
        }

        public String getName() {
            return m_name;
        }

        public ColumnType getColumnType() {
            return m_type;
        }

        public List<String> getProperties() {
            return m_properties;
        }

        public boolean hasProperty(String p) {
            return m_properties.contains(p);
        }

        public boolean isNullable() {
            return hasProperty("nullable");
        }

        @Override
        public String toString() {
            return m_name + " " + m_type + " " + m_properties;
        }
    }
}
