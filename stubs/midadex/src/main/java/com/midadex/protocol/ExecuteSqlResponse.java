// Stand-in for the MidaDex client's response to an SQL statement.
package com.midadex.protocol;

import com.midadex.GenericRecord;
import com.midadex.Type;

import java.util.List;

/**
 * The rows of a query, or the count of rows a statement changed.
 */
public class ExecuteSqlResponse {

    private final boolean m_hasResults;
    private final long m_countAffected;
    private final Type m_type;
    private final List<GenericRecord> m_data;

    public ExecuteSqlResponse(boolean hasResults, long countAffected, Type type, List<GenericRecord> data) {
        m_hasResults = hasResults;
        m_countAffected = countAffected;
        m_type = type;
        m_data = data;
    }

    public boolean hasResults() {
        return m_hasResults;
    }

    /**
     * Returns the update count, or -1 when the statement gave rows.
     */
    public long getCountAffected() {
        return m_countAffected;
    }

    public Type getType() {
        return m_type;
    }

    public List<GenericRecord> getData() {
        return m_data;
    }
}
