// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.interfaces;

import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.support.exceptions.ErrorException;

import java.util.ArrayList;

/** Rows read forward; getData takes a 0-based column. */
public interface IResultSet {
    ArrayList<ColumnMetadata> getSelectColumns();

    boolean moveToNextRow() throws ErrorException;

    boolean getData(int column, long offset, long maxSize, DataWrapper retrievedData) throws ErrorException;

    long getRowCount();

    boolean hasRowCount();

    void closeCursor();

    default void setFetchSize(int rows) throws ErrorException {
    }
}
