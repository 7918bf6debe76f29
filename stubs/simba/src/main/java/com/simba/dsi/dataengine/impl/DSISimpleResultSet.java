// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.dataengine.impl;

import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.support.exceptions.ErrorException;

/** A forward result set that counts its rows; subclasses move and read. */
public abstract class DSISimpleResultSet implements IResultSet {
    private long m_currentRow = -1;

    protected long getCurrentRow() {
        return m_currentRow;
    }

    @Override
    public boolean moveToNextRow() throws ErrorException {
        boolean moved = doMoveToNextRow();
        if (moved) {
            m_currentRow++;
        }
        return moved;
    }

    @Override
    public void closeCursor() {
        doCloseCursor();
    }

    public abstract boolean hasMoreRows() throws ErrorException;

    protected abstract boolean doMoveToNextRow() throws ErrorException;

    protected abstract void doCloseCursor();
}
