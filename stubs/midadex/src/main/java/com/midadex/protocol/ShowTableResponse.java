// Stand-in for the MidaDex client's description of a table.
package com.midadex.protocol;

import com.midadex.Type;

import java.util.List;

/**
 * A table's columns, its attribute-indexed columns and whether it is replicated.
 */
public class ShowTableResponse {

    private final Type m_type;
    private final List<String> m_attributeIndexedColumns;
    private final boolean m_replicated;

    public ShowTableResponse(Type type, List<String> attributeIndexedColumns, boolean replicated) {
        m_type = type;
        m_attributeIndexedColumns = attributeIndexedColumns;
        m_replicated = replicated;
    }

    public Type getType() {
        return m_type;
    }

    public List<String> getAttributeIndexedColumns() {
        return m_attributeIndexedColumns;
    }

    public boolean isReplicated() {
        return m_replicated;
    }
}
