// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.utilities;

/** One result of an execution: a result set or a row count. */
public class ExecutionResult {
    private final Object result;
    private final long rowCount;

    public ExecutionResult(Object resultSet) {
        this.result = resultSet;
        this.rowCount = -1;
    }

    public ExecutionResult(long rowCount) {
        this.result = null;
        this.rowCount = rowCount;
    }

    public boolean isResultSet() { return result != null; }
    public Object getResult() { return result; }
    public long getRowCount() { return rowCount; }
}
