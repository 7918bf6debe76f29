/*
 * Holds the server's answer to a system info call: an optional nested ClientsErrorInfo and two
 * strings. On the wire, a boolean first says whether the error info follows; if it does, the error
 * info is written as its own serialized bytes, and then the two strings come.
 * deSerializeMessageType reads the same sequence and skips the nested bytes when the flag is
 * false.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * The server's database product name and version.
 */
public class ClientsSystemInfo extends ProtocolMessage {

    public ClientsErrorInfo errInfo() { return errInfo_; }
    public boolean errInfoExists() { return errInfoExists_; }
    /**
     * Asking for the mutable error info marks it as present, so it will be serialized even if the
     * caller sets nothing in it.
     */
    public ClientsErrorInfo errInfoMutable() { errInfoExists_ = true; return errInfo_; }
    public String databaseName() { return databaseName_; }
    public void databaseNameIs(String v) { databaseName_ = v; }
    public String databaseVersion() { return databaseVersion_; }
    public void databaseVersionIs(String v) { databaseVersion_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeBoolean(errInfoExists_, true, out);
        if (errInfoExists_) {
            serializeBytes(errInfo_.serialize(), true, out);
        }
        serializeString(databaseName_, true, out);
        serializeString(databaseVersion_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        errInfoExists_ = deSerializeBoolean(in, true, false);
        if (errInfoExists_) {
            errInfo_.deSerialize(deSerializeBytes(in, true, false));
        }
        databaseName_ = deSerializeString(in, true, false);
        databaseVersion_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        // The nested error info is cleared along with its flag, so a later errInfoMutable starts
        // from empty.
        errInfo_.reset();
        errInfoExists_ = false;
        databaseName_ = "";
        databaseVersion_ = "";
    }

    private final ClientsErrorInfo errInfo_ = new ClientsErrorInfo();
    private boolean errInfoExists_ = false;
    private String databaseName_ = "";
    private String databaseVersion_ = "";
}
