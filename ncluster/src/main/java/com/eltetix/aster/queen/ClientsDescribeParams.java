/*
 * Carries the server's description of a prepared plan's parameters: an optional error info behind
 * a presence flag, then the list of parameter type OIDs. errInfoMutable sets the flag and only
 * reset clears it. The error info and the OID list are both final objects refilled in place.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * The parameters of a prepared plan: the type OID of each, in order.
 */
public class ClientsDescribeParams extends ProtocolMessage {

    public ClientsErrorInfo errInfo() { return errInfo_; }
    public boolean errInfoExists() { return errInfoExists_; }
    public ClientsErrorInfo errInfoMutable() { errInfoExists_ = true; return errInfo_; }
    /**
     * Entries follow parameter order: the first OID belongs to the first parameter.
     */
    public Vector<Integer> paramTypes() { return paramTypes_; }
    public Vector<Integer> paramTypesMutable() { return paramTypes_; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        // The error block is written only when flagged, so a reply with no error carries just the
        // flag before the OID list.
        serializeBoolean(errInfoExists_, true, out);
        if (errInfoExists_) {
            serializeBytes(errInfo_.serialize(), true, out);
        }
        Wire.writeInts(paramTypes_, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        errInfoExists_ = deSerializeBoolean(in, true, false);
        if (errInfoExists_) {
            errInfo_.deSerialize(deSerializeBytes(in, true, false));
        }
        Wire.readInts(paramTypes_, in);
    }

    @Override
    public void reset() {
        errInfo_.reset();
        errInfoExists_ = false;
        paramTypes_.clear();
    }

    private final ClientsErrorInfo errInfo_ = new ClientsErrorInfo();
    private boolean errInfoExists_ = false;
    private final Vector<Integer> paramTypes_ = new Vector<Integer>();
}
