/*
 * Carries one integer, the largest number of rows the next batch may hold, written and read as the
 * message's only field.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Asks for up to rows rows of the pending result.
 */
public class ClientsFetchMsg extends ProtocolMessage {

    public int rows() { return rows_; }
    public void rowsIs(int v) { rows_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeInt(rows_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        rows_ = deSerializeInt(in, true, true);
    }

    @Override
    public void reset() {
        rows_ = 0;
    }

    /**
     * Starts at 0 and reset restores 0; a caller that wants rows sets a positive count with rowsIs
     * before sending.
     */
    private int rows_ = 0;
}
