/*
 * Serves the rows of one result to the DSI layer in batches. The constructor takes the first
 * fetch, builds a PSDecoder from its row header for the column metadata and values, and registers
 * itself as the connection's activeResultSet_. doMoveToNextRow walks the current batch and fetches
 * further batches of fetchSize_ rows until the server signals end of data; getData decodes one
 * column of the current row. doCloseCursor discards the server's pending rows only while this set
 * is still the active one, since a new execution clears activeResultSet_.
 */
package com.eltetix.ncluster.jdbc.dataengine;

import com.eltetix.aster.mule.Mule;
import com.eltetix.ncluster.jdbc.core.NClusterSettings;
import com.simba.dsi.dataengine.impl.DSISimpleResultSet;
import com.simba.dsi.dataengine.utilities.ColumnMetadata;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.support.exceptions.ErrorException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The rows of one result, fetched through Mule in batches and read with a PSDecoder built from the
 * result's row description. Closing it before the last row discards the rows the server still
 * holds.
 */
public class NClusterResultSet extends DSISimpleResultSet {
    private final NClusterSettings.StatementSettings settings_;
    private final PSDecoder decoder_;
    private final ArrayList<ColumnMetadata> columns_;
    /**
     * Holds the current batch only; each fetch replaces it rather than appending.
     */
    private Vector<ByteBuffer> rows_;
    /**
     * Starts at -1 so the first doMoveToNextRow lands on row 0.
     */
    private int rowIndex_ = -1;
    private ByteBuffer currentRow_ = null;
    /**
     * Set when the server has sent its final batch, and also by doCloseCursor so no further fetch
     * happens.
     */
    private boolean endOfData_;
    private int fetchSize_;

    /** A result set over a first fetch that carried a row description. */
    public NClusterResultSet(NClusterSettings.StatementSettings settings, Mule.MuleFetchRet first)
        throws ErrorException {
        settings_ = settings;
        decoder_ = new PSDecoder(first.rowHeader_, settings, true);
        columns_ = new ArrayList<ColumnMetadata>(decoder_.getColumns());
        rows_ = first.results_;
        endOfData_ = first.endOfData_;
        fetchSize_ = settings.connectionSettings_.muleFetchCount_;
        // Marks this set as the one whose rows the connection's Mule context still holds;
        // NClusterQueryExecutor.execute clears the mark before running again.
        settings.connectionSettings_.activeResultSet_ = this;
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns() {
        return columns_;
    }

    @Override
    protected boolean doMoveToNextRow() throws ErrorException {
        rowIndex_++;
        // A loop, not an if, so a fetch that returns an empty batch without end of data leads to
        // another fetch. For example, moving past row 4 of a 5-row batch fetches again, and row 0
        // of the new batch becomes current.
        while (rowIndex_ >= rows_.size()) {
            if (endOfData_) {
                currentRow_ = null;
                return false;
            }
            Mule.MuleFetchRet fetchRet = NClusterQueryExecutor.fetch(settings_, fetchSize_);
            rows_ = fetchRet.results_;
            endOfData_ = fetchRet.endOfData_;
            rowIndex_ = 0;
        }
        currentRow_ = rows_.get(rowIndex_);
        // The decoder's per-row cache is reset before getData reads the new row.
        decoder_.clearCurrentRowCache();
        return true;
    }

    @Override
    public boolean hasMoreRows() {
        // With rowIndex_ at 3 in a 5-row batch this is true. On the last row it depends only on
        // endOfData_, so it can be true even though the next fetch brings no rows.
        return rowIndex_ + 1 < rows_.size() || !endOfData_;
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper retrievedData)
        throws ErrorException {
        // currentRow_ is null after the last row, and the column index is narrowed to short for
        // the decoder.
        return decoder_.getColumn((short) column, retrievedData, offset, maxSize, currentRow_);
    }

    /** Rows of later fetches; 0 keeps the current count. */
    @Override
    public void setFetchSize(int rows) {
        // Zero and negative sizes are ignored; a new size applies to the next fetch, not to the
        // batch already held.
        if (rows > 0) {
            fetchSize_ = rows;
        }
    }

    @Override
    public long getRowCount() {
        // The total is unknown while rows are still being fetched, so -1 is returned and
        // hasRowCount reports false.
        return -1;
    }

    @Override
    public boolean hasRowCount() {
        return false;
    }

    @Override
    protected void doCloseCursor() {
        NClusterSettings.ConnectionSettings connSettings = settings_.connectionSettings_;
        // Only the last result of the connection still has rows on the server.
        if (!endOfData_ && connSettings.activeResultSet_ == this) {
            try {
                settings_.muleStatementContext_.muleInterface().discardFetchResults();
            } catch (Exception e) {
                // A failed discard is only logged, so closing still clears the connection's mark
                // below.
                connSettings.logger_.logError("ElteTix", "NClusterResultSet", "doCloseCursor", e.getMessage());
            }
        }
        endOfData_ = true;
        if (connSettings.activeResultSet_ == this) {
            connSettings.activeResultSet_ = null;
        }
    }
}
