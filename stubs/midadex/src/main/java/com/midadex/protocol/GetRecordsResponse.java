// Stand-in for the MidaDex client's response to a key lookup.
package com.midadex.protocol;

import com.midadex.Record;
import com.midadex.Type;

import java.util.List;

/**
 * The records a key lookup found.
 */
public class GetRecordsResponse<T extends Record> {

    private final Type m_type;
    private final List<T> m_data;

    public GetRecordsResponse(Type type, List<T> data) {
        m_type = type;
        m_data = data;
    }

    public List<T> getData() {
        return m_data;
    }

    public long getTotalNumberOfRecords() {
        return m_data.size();
    }

    public Type getType() {
        return m_type;
    }
}
