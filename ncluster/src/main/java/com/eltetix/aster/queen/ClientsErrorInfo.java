/*
 * Wraps at most one error state behind a presence flag. Serialize writes the flag and, only when
 * it is true, the nested state as a byte block; deserialize reads them back the same way.
 * errStateMutable is the one call that sets the flag, and reset the one that clears it.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * The outcome of a call. Without an errState, or with an errState whose SQLSTATE code is
 * empty, the call succeeded.
 */
public class ClientsErrorInfo extends ProtocolMessage {

    public ClientsErrorState errState() { return errState_; }
    public boolean errStateExists() { return errStateExists_; }
    /**
     * Marks the state present even if nothing is filled in afterwards; the reader then sees empty
     * strings, which still counts as success.
     */
    public ClientsErrorState errStateMutable() { errStateExists_ = true; return errState_; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeBoolean(errStateExists_, true, out);
        if (errStateExists_) {
            serializeBytes(errState_.serialize(), true, out);
        }
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        errStateExists_ = deSerializeBoolean(in, true, false);
        if (errStateExists_) {
            errState_.deSerialize(deSerializeBytes(in, true, false));
        }
    }

    @Override
    public void reset() {
        errState_.reset();
        errStateExists_ = false;
    }

    private final ClientsErrorState errState_ = new ClientsErrorState();
    private boolean errStateExists_ = false;
}
